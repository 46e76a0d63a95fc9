/*
 * Makes a single form-encoded POST with Apache HttpClient and packs the reply into an HttpResult.
 * Each call builds its own client with a 5000 ms connect timeout and sends the stored cookie plus
 * an XMLHttpRequest header. It reads the body only for status 200 and shuts the client down
 * afterwards. A non-200 status or any exception becomes a JSON body with stat, code and errMsg
 * fields instead of an exception.
 */
package org.solsabex.guahao.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	
	private String sessionId;
	
	public HttpUtil(String sessionId) {
		super();
		this.sessionId = sessionId;
	}

	public HttpResult toPost(String url,List<NameValuePair> parameters){
    	BufferedReader in=null;
    	HttpClient client=null;
    	HttpResult result=null;
    	try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 5000;
			// This limits only connection setup, not the wait for the response data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			client = new DefaultHttpClient(httpParameters);
			HttpPost request=new HttpPost(url);
			
			// A non-empty id is sent with ";cookieid=1" appended. For example,
			// "JSESSIONID=cd;JSESSIONID=ab" is sent as "JSESSIONID=cd;JSESSIONID=ab;cookieid=1".
			if(!"".equals(sessionId)&&null!=sessionId)
				request.setHeader("Cookie", sessionId+";cookieid=1");
			request.setHeader("x-requested-with","XMLHttpRequest");
			
	        // A null list sends the POST with no body.
	        if(parameters!=null){
		        UrlEncodedFormEntity formEntity=new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
		        request.setEntity(formEntity);
	        }
	        
	        HttpResponse response=client.execute(request);
	        in=new BufferedReader(new InputStreamReader(response.getEntity().getContent(),HTTP.UTF_8));
	        StringBuffer content=new StringBuffer("");
	        
           if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){  
	    	   String readBuffer=null;
	            // readLine drops line breaks, so a body of several lines is joined into one
	            // string.
	            while((readBuffer=in.readLine())!=null){
	             content.append(readBuffer);  
	            }  
	        }  else {
			   JSONObject obj=new JSONObject();
			   obj.put("stat", IConstants.HTTP_ERROR);
			   obj.put("code", IConstants.HTTP_ERROR_CODE);
			   // errMsg is SC_NOT_FOUND for every non-200 status, so a 500 reply gives the same
			   // body as a 404.
			   obj.put("errMsg", IConstants.SC_NOT_FOUND);
			   content.append(obj.toString());
		}
        Log.i("sessionId2", response.getHeaders("set-cookie").toString());
        
        Header[] headers = response.getHeaders("set-cookie");
        for(int i=0;i<headers.length;i++){
        	  Log.e("sessionid",""+headers.length);
        }
        
	    // Headers are taken whatever the status, so an error reply can still carry a cookie to
	    // HttpAsyncTask.
	    result=new HttpResult(response.getHeaders("set-cookie"),content.toString());
	    
	    
	    return result;
		} catch (Exception e) {
		    JSONObject obj=new JSONObject();
		    StringBuffer content=new StringBuffer("");
            try {
                obj.put("stat", IConstants.HTTP_ERROR);
                obj.put("code", IConstants.HTTP_ERROR_CODE);
                obj.put("errMsg", e.getMessage());
                Log.i("HttpUtil",""+e.getMessage());
            } catch (JSONException e1) {
                e.printStackTrace();
            }
		    content.append(obj.toString());
		    // No reply is available on this path, so the headers are null.
		    result=new HttpResult(null,content.toString());
		}finally{
	       if(in!=null){
	            try {  
	                in.close(); 
	            }catch (Exception e) {  
	                e.printStackTrace();  
	            }  
	        } 
	       // The connection manager is per call; shutting it down releases the connection once the
	       // body has been read or the error built.
	       if(client!=null){
	            client.getConnectionManager().shutdown();
	        }
		}
		return result;

    }

}
