/*
 * Reflection helpers that read fields, call methods by name, create instances and arrays, and
 * convert values, with failures logged through DebugService. executeMethod with a class name gets
 * its target from newInstance, which uses a static getInstance that returns the class itself and
 * otherwise a constructor. It then picks a public method by name and exact argument classes.
 * checkParamsByMethod changes String arguments in place into wrapper objects for primitive
 * parameters. Most lookups go through the public methods, fields and constructors of the class.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.DebugService;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/***
 * 反射实现
 */
public class Reflect {
	
	/**
	 * 获取对象属性
	 * @param obj
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
   public static Object getField(Object obj,String fieldName) throws Exception {
	   Class ownerClass = obj.getClass();

	   // getField finds public fields only, including inherited ones.
	   Field field = ownerClass.getField(fieldName);
	   return field.get(obj);
   }
   
   /**
    * 获取静态属性
    * @param className
    * @param fieldName
    * @return
    * @throws Exception
    */
	public static Object getStaticProperty(String className, String fieldName)
			throws Exception {
		Class ownerClass = Class.forName(className);

		Field field = ownerClass.getField(fieldName);

		// For a static field the argument to get is ignored, so passing the Class object works.
		return field.get(ownerClass);
	}

   /**
    * 检查类的方法参数类型是否正确
    * @param className
    * @param method
    * @param args
    * @throws Exception
    */
   public static void checkParamsByMethod(String className,String method,Object[] args) throws Exception
   {
      if(className==null || className.equals("") || method==null || method.equals(""))
      {
         DebugService.getInstance().info("调用类或方法为空!");
         return;
      }
      Class ownerClass = Class.forName(className);
      Method[] methods = ownerClass.getMethods();
      for(int i=0;i<methods.length;i++)
      {
         Class[] params = methods[i].getParameterTypes();
         if(methods[i].getName().equals(method))
         {
            // With null args the method returns at the first same-named method that has no
            // parameters. Otherwise the scan goes on and converts nothing.
            if(args==null)
            {
               if(params.length==0)
                  return;
            }
            else if(params.length==args.length)
            {
               for(int n=0;n<params.length;n++)
               {
            	  // The conversion runs for every method with this name and the same arity, but only
            	  // a String is converted: a value already converted, boxed or null stays as it is.
            	  if(args[n] instanceof String && params[n].isPrimitive()) {
            		 // For example, "12" for an int parameter becomes Integer 12. Text that is not
            		 // a number throws NumberFormatException. For boolean, any text other than
            		 // "true" (ignoring case) becomes false.
            		 if(params[n] == int.class) {
                         args[n] = new Integer((String)args[n]);
            		 } else if(params[n] == float.class) {
                         args[n] = new Float((String)args[n]);
            		 } else if(params[n] == double.class) {
                         args[n] = new Double((String)args[n]);
            		 } else if(params[n] == boolean.class) {
                         args[n] = new Boolean((String)args[n]);
            		 } else if(params[n] == byte.class) {
                         args[n] = new Byte((String)args[n]);
            		 } else if(params[n] == short.class) {
                         args[n] = new Short((String)args[n]);
            		 } else if(params[n] == long.class) {
                         args[n] = new Long((String)args[n]);
            		 }
            	  }
               }
            }
         }
      }
   }
   
   /**
	 * 反射实现方法调用
	 * @param obj
	 * @param methodName
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public static Object executeMethod(Object obj,String methodName,Object[] args) throws Exception {
		if(obj == null) {
		      DebugService.getInstance().info("对象为空,无法调用其内部方法！");
				return null;
			}
	    Class ownerClass = obj.getClass();
		Class[] argsClass = null;
		String params = "";
	    if(args != null){
	    	// Parameter types are the runtime classes of the arguments, so getMethod needs
	    	// declared types that match exactly. A subclass argument or an Integer for an int
	    	// parameter does not match.
	    	argsClass = new Class[args.length];
	    	for(int i=0;i<args.length;i++){
	    		argsClass[i] = args[i].getClass();
	    		if(!params.equals("")) params += ",";
	    		params += argsClass[i].toString();
	    	}
	    }
	    Method method = ownerClass.getMethod(methodName,argsClass);
	    if(method==null) {
	      DebugService.getInstance().info("类:" + ownerClass.toString() +
	    		    		 ",方法:" + methodName + "(" + params + ")不存在!");
			return null;
	    }
		return method.invoke(obj, args);
	}

	public static Object executeMethod(String className,String methodName,Object[] args) throws RuntimeException {
		Object obj=null;
		try {
			// newInstance with null args either uses the class's static getInstance or its public
			// no-argument constructor.
			obj = newInstance(className, null);
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new RuntimeException("类:" + className + "无法实例化!");
		}
		Class ownerClass = obj.getClass();
		Class[] argsClass = null;
		Method method = null;
	    // Null args means a method with no parameters. A NoSuchMethodException is printed, and the
	    // call then returns null instead of throwing.
	    if(args == null){
	    	try{
	    		method = ownerClass.getMethod(methodName, null);
	    	}catch(NoSuchMethodException e){
	    		e.printStackTrace();
	    	}
	    	if(method==null) {
	  	      DebugService.getInstance().info("类:" + className + 
	    					   ",方法:" + methodName + "()不存在!");
				return null;
	  	    }
	    	try{
	    		DebugService.getInstance().info("运行:" + className + "." + methodName + "()!");
	    		return method.invoke(obj, null);
	    	}catch(IllegalAccessException e){
	    		e.printStackTrace();
		  	    throw new RuntimeException("类:" + className + ",方法:" + methodName + "不存在!");
	    	}catch(InvocationTargetException e){
				e.getTargetException().printStackTrace();
				// Only the message of the exception the method threw is carried in the
				// RuntimeException.
				throw new RuntimeException(e.getTargetException().getMessage());
	    	}
	    }
	    
		 Method[] methods = ownerClass.getMethods();	
		 // Takes the first method, in getMethods order, with the right name and arity where each
		 // non-null argument's class equals the parameter type exactly. A null argument matches
		 // any parameter, and an HttpServletResponse parameter accepts an argument of any class.
		 for(int i=0;i<methods.length;i++){
			 if(methods[i].getName().equals(methodName)){
				 boolean isMatch = true;
				 argsClass = methods[i].getParameterTypes();
				 if(argsClass.length == args.length){
					 for(int n=0;n<args.length;n++){
						 /* 当传入为null对象的情况无法区分方法,这里paramsType取第一个 */
						 if(args[n] != null && !argsClass[n].getName().equals("javax.servlet.http.HttpServletResponse") && argsClass[n] != args[n].getClass()){
							 isMatch = false;
							 break;
						 }
					 }
					 if(isMatch){
						 method = methods[i];
						 break;
					 }
				 }			
			 }
		 }
		 String params = "";
		if(method==null) {
			 // The message lists each argument's runtime class and shows String for a null
			 // argument.
			 for(int i=0;i<args.length;i++){
				 if(!params.equals("")) params += ",";
				 if(args[i]==null) {
					 params += String.class.toString();
				 } else {
					 Class c = args[i].getClass();
					 if(c == null) c = String.class;
					 params += c.toString();
				 }
			 }
	    	DebugService.getInstance().info("类:" + className + 
		    		 ",方法:" + methodName + "(" + params + ")不存在!");
            throw new RuntimeException("类:" + className + 
		    		 ",方法:" + methodName + "(" + params + ")不存在!");
	    }
	    // For the log, the parameter list is rebuilt from the matched method's declared types.
	    params = "";
	    for(int i=0;i<argsClass.length;i++){
	    	if(!params.equals("")) params += ",";
			params += argsClass[i].getName();
	    }
	    try{
			DebugService.getInstance().info("运行:" + className + "." + methodName + "(" + params + ")");
			return method.invoke(obj, args);
       }catch(IllegalAccessException e){
    	    e.printStackTrace();
	  	    throw new RuntimeException("类:" + className + 
		    		 ",方法:" + methodName + "(" + params + ")不存在!");
       }catch(InvocationTargetException e){
    	    e.getTargetException().printStackTrace();
    	    DebugService.getInstance().error(e.getTargetException());
    	    throw new RuntimeException(e.getTargetException().getMessage());
       }
	}
	
	/**
	 * Same exact-class lookup as executeMethod, but invoked with a null receiver, so only a static
	 * method can run.
	 */
	public static Object executeStaticMethod(String className,String methodName,Object[] args) throws Exception {
		Class newClass = Class.forName(className);
		Class[] argsClass = null;
		String params = "";
	    if(args != null){
	    	argsClass = new Class[args.length];
	    	for(int i=0;i<args.length;i++){
	    		argsClass[i] = args[i].getClass();
	    		if(!params.equals("")) params += ",";
	    		params += argsClass[i].toString();
	    	}
	    }
	    Method method = newClass.getMethod(methodName,argsClass);
	    if(method==null) {
	      DebugService.getInstance().info("类:" + className + 
	    		 ",方法:" + methodName + "(" + params + ")不存在!");
			return null;
	    }
		return method.invoke(null, args);
	}
	
	/**
	 * Returns the first public method with this name in getMethods order. Among overloads, which
	 * one comes back is not fixed.
	 */
	public static Method getMethod(String className,String methodName) throws Exception{
		Class newClass = Class.forName(className);
		Method[] methods = newClass.getMethods();
		if(methods == null) return null;
		for(int i=0;i<methods.length;i++) {
			if(methods[i].getName().equals(methodName)) {
				return methods[i];
			}
		}
		return null;
	}
	
	/**
	 * 判断指定类的指定方法使用参数类型cls时是否存在
	 * @param className
	 * @param methodName
	 * @param cls
	 * @return true存在,false不存在
	 */
	public static boolean existMethod(String className,String methodName,Class[] cls){
		Class newClass = null;
		try {
			newClass = Class.forName(className);
		} catch (Exception e) {
			DebugService.getInstance().info("调用类:" + className + 
		    		 ",方法:" + methodName + "错误!" + e.getMessage());	    		 
			e.printStackTrace();
		}
		if(newClass == null) return false;
		Method method = null;
		try {
			method = newClass.getMethod(methodName, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if(method != null){
			return true;
		}else{
			return false;
		}
	}
	
	public static Object newInstance(String className,Object[] args) throws Exception{
		// When getInstance is public, static and returns exactly this class, the singleton is
		// returned and args are ignored. Otherwise the constructor must take exactly the runtime
		// classes of args, and null args selects the no-argument constructor.
		Method m = getMethod(className, "getInstance");
		if(m != null && Modifier.isStatic(m.getModifiers()) 
				&& m.getReturnType() == Class.forName(className)) {
			/* 类提供静态getInstance时按单例获取 */
			return executeStaticMethod(className, "getInstance", null);
		} else {
			Class newClass = Class.forName(className);
			Class[] argsClass = null;
			if(args != null) {
				argsClass = new Class[args.length];
				for(int i=0;i<args.length;i++) {
					argsClass[i] = args[i].getClass();
				}
			}
			Constructor cons = newClass.getConstructor(argsClass);
			return cons.newInstance(args);
		}
	}
	
	/**
	 * 测试是否可以将对象转换成要求的类类型
	 * @param obj
	 * @param cls
	 * @return
	 */
	public static boolean isInstanceOf(Object obj,Class cls){
		return cls.isInstance(obj);
	}
	
	
	/* 获取数组指定位置的元素 */
	public static Object getArrayByIndex(Object array,int index)
	{
		return Array.get(array, index);	
	}
	/* 设置数组指定位置的元素 */
	public static void setArrayAt(Object array,int index,Object obj)
	{
		Array.set(array, index, obj);
	}
	
	/**
	 * 创建数组对象
	 * @param className
	 * @param length
	 * @return
	 */
	public static Object createArray(String className,int length)	throws Exception
	{
		Class newClass = getClassByName(className);
		return Array.newInstance(newClass, length);
		 
	}
	
	/**
	 * 创建多维数组对象
	 * @param className
	 * @param dimensions
	 * @return
	 * @throws Exception
	 */
	public static Object createArrays(String className,int[] dimensions) throws Exception
	{
		Class newClass = getClassByName(className);     	
		return Array.newInstance(newClass, dimensions);	 
	}
	
	/**
	 * 将Object对象转换成newType类型的值
	 * @param newType
	 * @param value
	 * @return
	 */
	public static Object convertObjectType(String newType, Object value) throws Exception
	{
		// Needs a public constructor of newType that takes exactly the value's class. For example,
		// "java.lang.Integer" with "42" runs Integer(String) and gives 42.
		if(value == null)
			return value;
		
		Class type = Class.forName(newType);       
        Class[] types = {value.getClass()};

		Constructor constructor=type.getConstructor(types);        
        Object[] arguments={value};
        return constructor.newInstance(arguments);
	}
	
	private static Class getClassByName(String className) throws Exception
	{
		Class newClass = null;
		// Class.forName cannot load primitive names, so they are mapped here, along with the short
		// name "String". Every other name must be fully qualified.
		if(className.equals("byte"))
			newClass = byte.class;
		else if(className.equals("short"))
			newClass = short.class;
		else if(className.equals("int"))
			newClass = int.class;
		else if(className.equals("long"))
			newClass = long.class;
		else if(className.equals("char"))
			newClass = char.class;
		else if(className.equals("float"))
			newClass = float.class;
		else if(className.equals("double"))
			newClass = double.class;
		else if(className.equals("boolean"))
			newClass = boolean.class;
		else if(className.equals("void"))
			newClass = void.class;
		else if(className.equals("String"))
			newClass = String.class;
		else
			newClass = Class.forName(className);
		
		return newClass;
	}
	
    /**
     * True for null and for any class with a public static TYPE field that holds a primitive
     * class. For example, Integer has TYPE int.class and gives true, while String has no such
     * field and gives false.
     */
    public static boolean isWrapClass(Object obj) {
    	if(obj==null) return true;
        try {
            Class clz = obj.getClass();
            return ((Class)clz.getField("TYPE").get(null)).isPrimitive();
        } catch (Exception e) {
            return false;
        }
    }

	/**
	 * Sample run: createArray("byte", 32) gives a byte[32], and the escaped-brace replaceAll turns
	 * "ff{ee}f" into "ffdddf".
	 */
	public static void main(String args[]) throws Exception {
		Object obj = Reflect.createArray("byte", 32);
		((byte[])obj)[0] = 126;
		String str = "ff{ee}f";
		System.out.println(str.replaceAll("\\{ee\\}", "ddd"));
	}
}
