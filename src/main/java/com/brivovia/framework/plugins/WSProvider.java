/*
 * Provides web-service entry points that call Java methods by reflection and move attachment files
 * over Axis. runService and runStaticService first check the requested class name against the
 * configured list in checkServiceClass. They then resolve a method with findMethod, which matches
 * by name and by the exact runtime class of each argument. runService invokes it on a new instance
 * made with the no-argument constructor, while runStaticService invokes it with no target.
 * uploadAttach and downloadFile read and write files under the AppData attachment path, and report
 * failure through their return value rather than by throwing.
 */
package com.brivovia.framework.plugins;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.servlet.http.HttpServletRequest;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

/**
 * WebService发布类
 * 该发布类是统一WebService接口类，所有外部的WebService调用
 * 都是通过访问该类中提供的方法来得到。
 * 在发布调用中可以通过调用runService(String className,String methodName,Object[] args)来调用服务
 * 在发布调用中也可以通过调用runCustomService(String serviceId,Object[] args)来免做限制的定义服务内容
 * 在发布调用中也可以通过调用runStaticService(String className,String methodName, Object[] args)来调用静态方法
 * runService和runStaticService只能调用system.xml中webservice/classes所列的类
 * 
 */
public class WSProvider {
	
	/**
	 * 使用AXIS的方法获得Request对象，从中获取到请求的客户端ip地址
	 */
	private String getClientIp(){
		// Works only while Axis is handling an HTTP request on the current thread, because both
		// the context and its servlet-request property come from that call.
		MessageContext mc = MessageContext.getCurrentContext();
		HttpServletRequest request = (HttpServletRequest)mc.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
		DebugService.getInstance().info("remote  ip:  "+request.getRemoteAddr());
		return request.getRemoteAddr();
	}
	/**
	 * 执行WebService中的方法
	 * @param className 执行调用类的类名，包含路径
	 * @param methodName 执行调用方法
	 * @param args 方法参数
	 */
	public Object runService(String className,String methodName, Object[] args) throws Exception {
		try {
			// The whitelist check runs before Class.forName, so an unlisted class is never loaded
			// or constructed.
			checkServiceClass(className);
			// A null argument array selects the public no-argument constructor, so a listed class
			// without one fails here.
			Object instance = newInstance(className, null);
			Class ownerClass = instance.getClass();
			// For a call with no parameters, args must be null, because an empty array does not
			// match a zero-parameter method in findMethod.
			Method method = findMethod(ownerClass, methodName, args);
			if (method == null) {
				throw new Exception("类"+className+"的方法"+methodName+"不存在或参数不匹配！");
			}
			return method.invoke(instance, args);
		} catch (Exception e) {
			// An exception thrown by the target method reaches this handler wrapped in the
			// InvocationTargetException thrown by invoke.
			DebugService.getInstance().info("调用类" + className + "中的方法" + methodName + "错误！" + e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 执行WebService中的静态方法
	 * 
	 * @param className
	 *            执行调用类的类名，包含路径
	 * @param methodName
	 *            执行调用方法
	 * @param args
	 *            方法参数
	 */
	public Object runStaticService(String className, String methodName, Object[] args)
			throws Exception {
		try {
			checkServiceClass(className);
			// Class.forName loads and initialises the class, so its static initialisers run before
			// the method is looked up.
			Class ownerClass = Class.forName(className);
			Method method = findMethod(ownerClass, methodName, args);
			if (method == null) {
				throw new Exception("类" + className + "的方法" + methodName+"不存在或参数不匹配！");
			}
			// Invoke accepts a null target only for static methods.
			return method.invoke(null, args);
		} catch (Exception e) {
			DebugService.getInstance().info("调用类" + className + "中的静态方法" + methodName + "错误！" + e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * 提供自定义的WebService服务，在重写runCustomService方法时，所有的服务自行定义
	 * @param serviceId 服务标识
	 * @param args 服务参数
	 */
	public Object runCustomService(String serviceId,Object[] args) throws Exception {
		// Returns null in this class; any service behaviour comes from a subclass that overrides
		// this method.
		return null;
	}

	/**
	 * 类须列于system.xml中webservice/classes(逗号分隔的含包名类名)，否则拒绝调用
	 * @param className 执行调用类的类名，包含路径
	 */
	private void checkServiceClass(String className) throws Exception {
		String classes = AppData.getInstance().getConfigItem("SYSTEM", "webservice", "classes");
		// Whitespace is stripped and both strings are fenced with commas, so only whole entries
		// match. For example, "a.B, c.D" becomes ",a.B,c.D,", where "c.D" matches through ",c.D,"
		// but "D" does not. A missing config item rejects every class.
		if (classes == null || ("," + classes.replaceAll("\\s", "") + ",").indexOf("," + className + ",") == -1) {
			throw new Exception("类" + className + "不在可调用的WebService类中！");
		}
	}

	/**
	 * 寻找对应的方法对象
	 * @param ownerClass 方法所属的类
	 * @param methodName 方法名
	 * @param args       方法参数
	 */
	private Method findMethod(Class ownerClass, String methodName, Object[] args){
		// Only methods declared on the class itself are searched, not inherited ones. Among
		// overloads, the first match in the order returned by getDeclaredMethods wins.
		Method[] methods = ownerClass.getDeclaredMethods();
		Class[] argsClass = null;
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodName)) {
				argsClass = methods[i].getParameterTypes();
				// A zero-parameter method matches only a null args, and a null args never matches
				// a method that has parameters.
				if (argsClass.length == 0 && args == null)
					return methods[i];
				if (argsClass.length == 0 || args == null)
					continue;
				if (argsClass.length != args.length)
					continue;
				boolean bExist = true;
				for (int k = 0; k < argsClass.length; k++) {
					// 基本类型按其包装类型与参数比较
					Class pClass = argsClass[k];
					if (argsClass[k].isPrimitive()) {
						if (argsClass[k] == int.class) {
							pClass = Integer.class;
						} else if (argsClass[k] == float.class) {
							pClass = Float.class;
						} else if (argsClass[k] == double.class) {
							pClass = Double.class;
						} else if (argsClass[k] == boolean.class) {
							pClass = Boolean.class;
						} else if (argsClass[k] == byte.class) {
							pClass = Byte.class;
						} else if (argsClass[k] == char.class) {
							pClass = Character.class;
						} else if (argsClass[k] == short.class) {
							pClass = Short.class;
						} else if (argsClass[k] == long.class) {
							pClass = Long.class;
						}
					}
					// Classes are compared for identity, so subclasses and widening conversions do
					// not count. For foo(int), args {Integer 5} maps int to Integer and matches,
					// but {Long 5L} does not.
					if (pClass != args[k].getClass()) {
						bExist = false;
						break;
					}
				}
				if (bExist)
					return methods[i];
			}
		}
		return null;
	}

	/**
	 * 创建对象实例
	 * @param className 类名
	 * @param args      构造函数参数
	 */
	private Object newInstance(String className, Object[] args) throws Exception {
		Class ownerClass = Class.forName(className);
		Class[] argsClass = null;
		// When arguments are given, the constructor is looked up by each argument's exact runtime
		// class, so a constructor declared with a supertype or a primitive parameter is not found.
		if (args != null) {
			argsClass = new Class[args.length];
			for (int i = 0, j = args.length; i < j; i++) {
				argsClass[i] = args[i].getClass();
			}
		}
		Constructor cons = ownerClass.getConstructor(argsClass);
		return cons.newInstance(args);
	}
	/**
	 * 上传临时附件
	 * @param handler 附件数据
	 * @param saveFile 保存的文件名
	 * @return "success" 或 "failure"
	 */
	public String uploadAttach(DataHandler handler,String saveFile){
		// Refusing separators and ".." keeps the saved file directly inside the attachment
		// directory.
		if(saveFile==null || saveFile.equals("") || saveFile.indexOf("/")!=-1 
				|| saveFile.indexOf("\\")!=-1 || saveFile.indexOf("..")!=-1){
			return "failure";
		}
		String sourceFile = handler.getName();
		String path = AppData.getInstance().getAttachPath() + "/";
		DebugService.getInstance().info("上传源文件："+saveFile+",保存到文件："+path+saveFile+",原始文件名为："+sourceFile);
		// mkdirs creates any missing directories and returns false without error when they already
		// exist.
		new File(path).mkdirs();//创建附件目录
		File f= new File(path+saveFile);
		int len = 0;
		try {
			InputStream is = handler.getInputStream();		
			// FileOutputStream truncates an existing file of the same name, so a repeated upload
			// overwrites it.
			FileOutputStream fos = new FileOutputStream(f);
			byte[] buffer = new byte[4096];
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			is.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "failure";
		}
		return "success";	
	}
	
	
	/**
	 * 下载文件
	 * @param fileName 附件目录下的文件名
	 */
	public DataHandler downloadFile(String fileName){
		if(fileName==null || fileName.equals("") || fileName.indexOf("//")!=-1 
				|| fileName.indexOf("\\")!=-1 || fileName.indexOf("..")!=-1){
			return null;
		}
		String fullPath = AppData.getInstance().getAttachPath();
		fullPath += "/" + fileName;
		try {
			final File f = new File(fullPath);
			// A rejected name and a missing file both return null, so a caller cannot tell the two
			// cases apart.
			if(!f.exists()){
				DebugService.getInstance().info("下载的文件"+fullPath+"不存在！");
				return null;
			}
			DebugService.getInstance().info("下载的文件"+fullPath+"！");
			// Overriding getContentType sends every file as application/octet-stream instead of
			// the type FileDataSource would derive from the file name.
			return new DataHandler(new FileDataSource(f){
				@Override
				public String getContentType() {
					return "application/octet-stream";
				}
			});			
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return null;
	}
	
	/***
	 * 下载临时附件
	 * @throws IOException 
	 */
	private void download(DataHandler handler,String file) throws IOException{
		DebugService.getInstance().info("下载文件："+file);
		File f= new File(file);
		int len = 0;
		// Copies the file into the handler's output stream in 4096-byte chunks, then closes both
		// streams.
		OutputStream out = handler.getOutputStream();		
		FileInputStream fis = new FileInputStream(f);
		byte[] buffer = new byte[4096];
		while ((len = fis.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		fis.close();
		out.close();
	}
}
