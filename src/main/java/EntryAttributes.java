public class EntryAttributes{

	private int index = 0;
    private String name = null;
    private int count = 0;

    public void setIndex(int index){
		this.index = index;
	}

    public void setName(String name){
             this.name = name;
      }

    public String getName(){
           return this.name;
      }

    public void setCount(int count){
           this.count = count;
      }

    public int getCount(){
          return this.count;
     }




}
