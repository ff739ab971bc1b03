/*
 * The logged-in user: an identity string plus an untyped map of attributes.
 */
package bingo.sso.client.android;

import java.util.Map;

/**
 * 登录用户：标识及属性
 * 
 */
public class Principal {
	protected String identity;
	protected Map attributes;

	public Principal(String identity, Map attributes) {
		this.identity = identity;
		this.attributes = attributes;
	}
}
