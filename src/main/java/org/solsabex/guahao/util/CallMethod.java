/*
 * Describes one reflective call made by HttpAsyncTask: a target object, the name of a public
 * method, and an argument list. When ex is set, HttpAsyncTask inserts the request's HttpResult as
 * the first argument, changing parm in place.
 */
package org.solsabex.guahao.util;

import java.util.List;

public class CallMethod {
	
	private String methodName;
	
	private Object invObj;
	
	private List<Object> parm;
	
	/**
	 * Stays false with the no-argument and three-argument constructors, so those entries get only
	 * their own arguments.
	 */
	private boolean ex;

	public CallMethod() {
		super();
	}

	public CallMethod(String methodName, Object invObj,
			List<Object> parm) {
		super();
		this.methodName = methodName;
		this.invObj = invObj;
		this.parm = parm;
	}
	
	public CallMethod(String methodName, Object invObj,
			List<Object> parm,boolean ex) {
		super();
		this.methodName = methodName;
		this.invObj = invObj;
		this.parm = parm;
		this.ex = ex;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object getInvObj() {
		return invObj;
	}

	public List<Object> getParm() {
		return parm;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setInvObj(Object invObj) {
		this.invObj = invObj;
	}

	public void setParm(List<Object> parm) {
		this.parm = parm;
	}

	public boolean isEx() {
		return ex;
	}

	public void setEx(boolean ex) {
		this.ex = ex;
	}
}
