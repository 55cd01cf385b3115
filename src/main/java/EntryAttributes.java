/**
 * Plain mutable holder for an entry's index, name and target number, with setters for all three
 * and getters for name and target.
 */
public class EntryAttributes{

	private int index = 0;
    private String name = null;
    private int target = 0;

    public void setIndex(int index){
		this.index = index;
	}

    public void setName(String name){
             this.name = name;
      }

    public String getName(){
           return this.name;
      }

    public void setTarget(int target){
           this.target = target;
      }

    public int getTarget(){
          return this.target;
     }




}
