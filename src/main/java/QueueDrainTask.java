import java.util.TimerTask;

class QueueDrainTask extends TimerTask {

    QueueDrainTask(EventHub hub)
    {
        owner = hub;
    }

    @Override
    public void run()
    {

        AdConfig config = null;
        while (EventHub.getQueue().size() > 0)
        {
            synchronized (EventHub.getQueue())
            {
                if (EventHub.getQueue().size() > 0)
                {
                    config = (AdConfig)EventHub.getQueue().firstElement();
                    EventHub.getQueue().removeElementAt(0);
                }
                else
                {
                    break;
                }
            }
            owner.dispatch(config);
        }
        cancel();
        EventHub.setDrainTask(owner, null);
        config = null;
    }

    final EventHub owner;
}
