/*
 * Runs BeanShell scripts in one interpreter that keeps its variables between calls, so names set
 * with registerObject stay visible to every later exec. The value of the last exec is kept until
 * the next exec overwrites it.
 */
package com.brivovia.commons;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

/**
 * 用BeanShell执行配置的脚本。脚本中可用registerObject登记的变量，
 * 脚本的值(return的值或最后一个表达式的值)由getRetValue取得。
 */
public class BSFEngine {
	private final Interpreter interpreter = new Interpreter();

	private Object retValue;

	/**
	 * 登记脚本变量，value可以为null
	 */
	public void registerObject(String name, Object value) {
		try {
			interpreter.set(name, value);
		} catch (EvalError e) {
			throw new IllegalArgumentException("脚本变量" + name + "无法登记:" + e.getMessage(), e);
		}
	}

	/**
	 * 执行脚本，脚本错误时抛出异常；脚本自己抛出的异常原样抛出，调用者得到它的消息
	 */
	public void exec(String script) throws Exception {
		try {
			retValue = interpreter.eval(script);
		} catch (TargetError e) {
			// A TargetError wraps an exception thrown by the script itself, so unwrapping it gives
			// callers that exception and its message. A target that is not an Exception, such as
			// an Error, stays wrapped.
			if (e.getTarget() instanceof Exception) throw (Exception) e.getTarget();
			throw e;
		}
	}

	public Object getRetValue() {
		return retValue;
	}
}
