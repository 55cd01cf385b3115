public class Record {
	private String name,u,summary; 
	public Record(String n,String u,String c){name=n;this.u=u;summary=c;}
	
	public String getName(){return name;}
	public String getPath(){return u;}
	public String getSummary(){return summary;}
}
