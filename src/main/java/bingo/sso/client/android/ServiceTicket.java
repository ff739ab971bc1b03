/*
 * A service ticket, identified only by its id string.
 */
package bingo.sso.client.android;

/**
 * 服务票据
 * 
 */
public class ServiceTicket {
	protected String id;

	public ServiceTicket(String id) {
		this.id = id;
	}
}
