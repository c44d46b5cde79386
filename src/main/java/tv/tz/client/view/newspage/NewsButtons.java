/*
 * Names the four news page tabs, each with a display label that setName can change at runtime.
 */
package tv.tz.client.view.newspage;

public enum NewsButtons {
	TOPS("ТОПЫ"), RECOMENDED("РЕКОМЕНДАЦИИ"), VOTINGS("ГОЛОСОВАНИЕ"), ACTIONS("АКЦИИ");
	
	private String name;
	
	public String getName(){
		return this.name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	private NewsButtons(String name){
		this.name = name;
	}
}
