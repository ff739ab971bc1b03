/*
 * Ends a session on the SSO provider by posting an OpenID logout request with the client
 * credentials and the token id, then turning the reply into a normal return or a LogoutException.
 */
package bingo.sso.client.android.logout;

import bingo.sso.client.android.LogoutException;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.Token;
import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.sso.client.android.utils.OpenIdUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
* Title: LogoutHandler.java
* Description: 登出处理器
* 
*/
public class LogoutHandler {
    protected SSOClient ssoClient;

	public LogoutHandler(SSOClient ssoClient){
        this.ssoClient=ssoClient;
	}

	/**
	 * Status 200 with mode "ok" returns normally, as does any status other than 200, 400 and 500.
	 * Status 200 with another mode throws logout.unsupported_mode, and 400 or 500 throws
	 * logout.failed with the reply's error text.
	 */
	public void logout(Token token)throws LogoutException{
		try {
			// A null token throws NullPointerException here, which the catches below do not
			// convert.
			String tokenId = token.getId();

			Map<String, String> params = new HashMap<String,String>();
			params.put("openid.mode","logout");
			params.put("openid.ex.client_id", ssoClient.getClientId());
			params.put("openid.ex.client_secret", ssoClient.getClientSecret());
			params.put("openid.ex.token",tokenId);

			HttpResponse response = HttpClientUtils.post(ssoClient.getSsoProviderPath(),params);
			int responseCode = response.getStatusLine().getStatusCode();			
			Map resultMap = OpenIdUtils.parseResult(response.getEntity().getContent());
			if (responseCode == 200) {
				String mode = (String)resultMap.get("mode");
				if(!"ok".equals(mode)){
                     throw new LogoutException("logout.unsupported_mode", "Not support mode :" + mode);
				}
			}else if(responseCode == 400 || responseCode == 500){
				//TODO 根据错误码定制
				throw new LogoutException("logout.failed", (String)resultMap.get("error"));
			}

		} catch (ClientProtocolException e) {
			// Transport failures become a LogoutException with code "unknow" and the original as
			// its cause.
			throw LogoutException.causeByException(e);
		} catch (IOException e) {
			throw LogoutException.causeByException(e);
		}
	}
	
}
