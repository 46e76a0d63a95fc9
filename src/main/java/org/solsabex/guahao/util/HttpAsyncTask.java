/*
 * Sends one form POST off the UI thread and calls methods on caller objects by reflection before
 * and after it. onPreExecute runs the preCallMethod list on the UI thread. doInBackground posts
 * through HttpUtil and folds any returned cookie into the shared IConstants.pubSessionId.
 * onPostExecute then runs the backCallMethod list with the HttpResult. Each method is found by
 * name on its target's runtime class, so it must be public and its parameter types must equal the
 * argument classes. The deprecated single-method fields become one-entry lists that replace any
 * list set through the setters.
 */
package org.solsabex.guahao.util;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public class HttpAsyncTask extends AsyncTask<Void,Void,HttpResult>{
	
	/**
	 * Target for the deprecated pre and callback methods. The constructor that takes no context
	 * leaves it null.
	 */
	private Object context;
	private List<CallMethod> preCallMethod;
	private List<CallMethod> backCallMethod;
	
	private String url;
	private List<NameValuePair> parameters;
	private String sessionId;
	@Deprecated
	private String preMethod,callBackMethod;
	@Deprecated
	private Object[] preMethodParam;
	@Deprecated
	private Object[] callBackParam;
	
	public HttpAsyncTask(Object context, String url,
			List<NameValuePair> parameters, String sessionId) {
		super();
		this.url = url;
		this.context = context;
		this.parameters = parameters;
		this.sessionId = sessionId;
	}
	
	public HttpAsyncTask(Object context,String url,List<NameValuePair> parameters){
		this.url = url;
		this.context = context;
		this.parameters = parameters;
		// The shared id is read once, here. A cookie stored later by another finishing task is not
		// seen by this one.
		this.sessionId = IConstants.pubSessionId;
	}
	
	public HttpAsyncTask(String url,List<NameValuePair> parameters,String sessionId){
		this.url = url;
		this.parameters = parameters;
		this.sessionId = sessionId;
	}

	@Override
    protected HttpResult doInBackground(Void... params) {
        HttpUtil http = new HttpUtil(sessionId);
        HttpResult httpResult=null;
        String value="";
        try {
            // toPost catches its own exceptions and returns an HttpResult whose body is error
            // JSON. On that path the headers are null, so the loop below throws, the empty catch
            // skips the session update, and the error result is still returned.
            httpResult=http.toPost(url,parameters);
            Header[] head=httpResult.getHeaders();
            // Only the last Set-Cookie header is kept. Each value is cut at its first ';', e.g.
            // "JSESSIONID=ab; Path=/" becomes "JSESSIONID=ab". A value with no ';' is kept whole.
            for (int i = 0;i<head.length; i++) {
				value=head[i].getValue();
				value=value.split(";",2)[0];
			}
            // put the newly received cookie in front of the stored session id
            if(!"".equals(value.trim())&&null!=value){
				// With no stored id, the new cookie "JSESSIONID=cd" becomes "JSESSIONID=cd;". A
				// stored "JSESSIONID=ab;x=1" is first cut at its first ';' to "JSESSIONID=ab",
				// giving "JSESSIONID=cd;JSESSIONID=ab". A stored id without JSESSIONID is kept
				// whole after the new cookie.
				if(null==IConstants.pubSessionId||"".equals(IConstants.pubSessionId)){
					IConstants.pubSessionId="";
				}else{
					if(IConstants.pubSessionId.indexOf("JSESSIONID")!=-1){
						IConstants.pubSessionId=IConstants.pubSessionId.substring(0, IConstants.pubSessionId.indexOf(";"));
					}
				}
				IConstants.pubSessionId=value+";"+IConstants.pubSessionId;
			}

        } catch(Exception e) {

        }

        return httpResult;
        
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        
    	super.onPostExecute(result);
        try {
            
            // The deprecated name builds a new one-entry list with ex set, so the HttpResult
            // always comes first in the call. Any list given through setBackCallMethod is
            // discarded.
            if(getCallBackMethod()!=null&&!"".equals(getCallBackMethod())){
            	Log.i("test",getCallBackMethod());
            	backCallMethod=new ArrayList<CallMethod>();
            	CallMethod meth=new CallMethod();
            	meth.setInvObj(context);
            	meth.setMethodName(getCallBackMethod());
            	meth.setEx(true);
            	if(getCallBackParam()!=null){
            		List<Object> pr=new ArrayList<Object>();
            		for(Object p:getCallBackParam()){
            			pr.add(p);
            		}
            		meth.setParm(pr);
            	}
            	backCallMethod.add(meth);
            }
            
            if(backCallMethod!=null&&backCallMethod.size()>0){
            	for(CallMethod ca:backCallMethod){
            		Class[] cl=null;
            		Class clas=ca.getInvObj().getClass();
            		if(ca.isEx()){
            			// A null list is created here, so a callback with no extra parameters is
            			// looked up with the HttpResult as its only parameter.
            			ca.setParm(ca.getParm()==null?new ArrayList<Object>():ca.getParm());
            			ca.getParm().add(0, result);
            		}
            		if(ca.getParm()!=null&&ca.getParm().size()>0){
            			cl= new Class[ca.getParm().size()];
            			for(int i = 0;i<ca.getParm().size();i++){
            				// Types come from getClass of each argument. So an Integer argument
            				// does not match a method declared with int or Object, and a null
            				// argument throws here.
            				cl[i]=ca.getParm().get(i).getClass();
            			}
            		}
            		Method invMethod;
            		if(cl==null){
			            // A null or empty list selects the overload that takes no parameters.
			            invMethod=clas.getMethod(ca.getMethodName());
			            invMethod.invoke(ca.getInvObj());
            		}else{
			            invMethod=clas.getMethod(ca.getMethodName(),cl);
			            invMethod.invoke(ca.getInvObj(), ca.getParm().toArray());
            		}
               
            	}
            }
       
        } catch (Exception e) {
            // Any lookup or invocation failure ends the loop, so later entries in the list are not
            // called.
            e.printStackTrace();
        } 
    }

	@Override
	protected void onPreExecute() {
    	try {
            // Unlike the callback path, ex is not set, so the pre method gets only the values from
            // setPreMethodParam.
            if(getPreMethod()!=null&&!"".equals(getPreMethod())){
            	preCallMethod=new ArrayList<CallMethod>();
            	CallMethod meth=new CallMethod();
            	meth.setInvObj(context);
            	meth.setMethodName(getPreMethod());
            	if(getPreMethodParam()!=null){
            		List<Object> pr=new ArrayList<Object>();
            		for(Object p:getPreMethodParam()){
            			pr.add(p);
            		}
            		meth.setParm(pr);
            	}
            	preCallMethod.add(meth);
            }
            
            if(preCallMethod!=null&&preCallMethod.size()>0){
            	for(CallMethod ca:preCallMethod){
            		Class[] cl=null;
            		Class clas=ca.getInvObj().getClass();
            		if(ca.getParm()!=null&&ca.getParm().size()>0){
            			cl= new Class[ca.getParm().size()];
            			for(int i = 0;i<ca.getParm().size();i++){
            				cl[i]=ca.getParm().get(i).getClass();
            			}
            		}
            		Method invMethod;
            		if(cl==null){
			            invMethod=clas.getMethod(ca.getMethodName());
			            invMethod.invoke(ca.getInvObj());
            		}else{
			            invMethod=clas.getMethod(ca.getMethodName(),cl);
			            invMethod.invoke(ca.getInvObj(), ca.getParm().toArray());
            		}
               
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
		super.onPreExecute();
	}

	@Deprecated
	public String getPreMethod() {
        return preMethod;
    }

	@Deprecated
    public String getCallBackMethod() {
        return callBackMethod;
    }
    
    @Deprecated
    public void setPreMethod(String preMethod) {
        this.preMethod = preMethod;
    }
    
    @Deprecated
    public void setCallBackMethod(String callBackMethod) {
        this.callBackMethod = callBackMethod;
    }
    
    @Deprecated
    public Object[] getCallBackParam() {
        return callBackParam;
    }
    
    @Deprecated
    public void setCallBackParam(Object... callBackParam) {
        // Calling it with no values stores an empty array. That gives an empty list, and the
        // callback is then found by its HttpResult parameter alone, the same as never calling it.
        this.callBackParam = callBackParam;
    }

    @Deprecated
    public Object[] getPreMethodParam() {
        return preMethodParam;
    }
    
    @Deprecated
    public void setPreMethodParam(Object... preMethodParam) {
        this.preMethodParam = preMethodParam;
    }

	public List<CallMethod> getPreCallMethod() {
		return preCallMethod;
	}

	public List<CallMethod> getBackCallMethod() {
		return backCallMethod;
	}

	public void setPreCallMethod(List<CallMethod> preCallMethod) {
		this.preCallMethod = preCallMethod;
	}

	public void setBackCallMethod(List<CallMethod> backCallMethod) {
		this.backCallMethod = backCallMethod;
	}

    
    
}
