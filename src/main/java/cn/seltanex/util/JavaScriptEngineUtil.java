/*
 * Reads a script expression's value by evaluating an assignment of it to a global helper variable,
 * turning undefined into null, then fetching that variable from the engine.
 */
package cn.seltanex.util;

import javax.script.ScriptEngine;

/**
 * JavaScript脚本引擎工具类
 * 
 */
public class JavaScriptEngineUtil {
	/**
	 * 从JavaScript环境获取变量的值
	 * 
	 * @param engine
	 * @param name
	 * @return
	 */
	public static Object get(ScriptEngine engine, String name) throws Exception {
		engine.eval(new StringBuilder("__JavaScriptEngineUtil=").append(name).append(
				";if (typeof(__JavaScriptEngineUtil)=='undefined')__JavaScriptEngineUtil=null")
				.toString());
		return engine.get("__JavaScriptEngineUtil");
	}

}
