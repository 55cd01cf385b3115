/**
 * Holds three strings, prefix, suffix and variable, assigned only in the constructor and read
 * through getters.
 */
public class Record {
	private String prefix,suffix,variable; 
	public Record(String prefix,String suffix,String variable){this.prefix=prefix;this.suffix=suffix;this.variable=variable;}
	
	public String getPrefix(){return prefix;}
	public String getSuffix(){return suffix;}
	public String getVariable(){return variable;}
}
