/*
 * Two agent states, work and wait, each with a lowercase string name.
 */
package tv.tz.catalog.agent.model;

public enum AgentStatusEnum {

	WORK("work"), WAIT("wait");
	
	private final String name;
	
	private AgentStatusEnum(String name){
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	
	
}
