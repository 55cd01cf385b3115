/*
 * Timer job that empties the shared EventHub queue in arrival order and hands each item to the
 * hub's dispatch. It then cancels itself and clears the hub's drain task.
 */
import java.util.TimerTask;

class QueueDrainTask extends TimerTask {

    QueueDrainTask(EventHub hub)
    {
        owner = hub;
    }

    @Override
    public void run()
    {

        AdConfig part = null;
        while (EventHub.getQueue().size() > 0)
        {
            // The size is checked again under the lock, since another thread may empty the queue
            // between the loop test and here. Dispatch runs outside the lock.
            synchronized (EventHub.getQueue())
            {
                if (EventHub.getQueue().size() > 0)
                {
                    part = (AdConfig)EventHub.getQueue().firstElement();
                    EventHub.getQueue().removeElementAt(0);
                }
                else
                {
                    break;
                }
            }
            owner.dispatch(part);
        }
        cancel();
        EventHub.setDrainTask(owner, null);
        part = null;
    }

    final EventHub owner;
}
