/*
 * Converts between objects and maps keyed by property or field names, using `Introspector` bean
 * properties or declared fields through reflection. Most lookups match keys ignoring case, by
 * scanning the map's keys one by one. `getMapByPOJO` and `getRecordSet` turn beans into maps with
 * lowercase keys and mostly string values. `putObjectValue` and `getPOJOByMap` parse string map
 * values back into typed bean properties. `getClassFields` describes a class's own fields as
 * column models.
 */
package com.brivovia.framework.util;

import com.brivovia.framework.model.db.ColumnModel;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PojoMap {

  /**
   * Maps come back unchanged. Otherwise only readable properties below `Object` are taken, under
   * lowercase keys. A null value becomes "", a primitive becomes its string form, a String is kept
   * as is, and other types are left out. Any reflection error prints the stack trace and returns
   * null.
   */
  public static HashMap getMapByPOJO(Object obj) {
	if (obj == null)
		return null;
	
	if (obj instanceof HashMap)
		return (HashMap)obj;
	
    HashMap map = new HashMap(); // 大小写问题待处理
    try {
      BeanInfo bi = Introspector.getBeanInfo(obj.getClass(),Object.class);
      PropertyDescriptor[] pd = bi.getPropertyDescriptors();
      for (int i = 0; i < pd.length; i++) {
        Class c = pd[i].getPropertyType();

        if (pd[i].getReadMethod() == null)
          continue; // get方法不存在

        Object o = pd[i].getReadMethod().invoke(obj, null);
        if (o == null)
          map.put(pd[i].getName().toLowerCase (), "");
        else if (c.isPrimitive() == true)
          map.put(pd[i].getName().toLowerCase (), o.toString());
        else if (c == String.class)
          map.put(pd[i].getName().toLowerCase (), o);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return map;
  }

  /**
   * For each bean property, finds the map key ignoring case and skips missing or empty values. The
   * value is cast to String and parsed into the property's primitive type. For example, "42" sets
   * an int property to 42. A boolean is true only for "true" in any case. A char takes the first
   * character. Any other type receives the string itself, and parse errors propagate.
   */
  public static void putObjectValue(Object bean, HashMap map) throws Exception {
	BeanInfo bi = Introspector.getBeanInfo(bean.getClass(),Object.class);
    PropertyDescriptor[] pd = bi.getPropertyDescriptors();
    for (int i = 0; i < pd.length; i++) {
      String key = getField(map,pd[i].getName());
      if (key == null)
        continue;

      String v = (String)getMapValueByKey (map,key);
      if (v == null || v.equals(""))
        continue;

      Class c = pd[i].getPropertyType();
      
      if (c == Integer.TYPE)
    	  pd[i].getWriteMethod().invoke(bean,new Integer(v));
      else if (c == Double.TYPE)
    	  pd[i].getWriteMethod().invoke(bean,new Double(v));
      else if (c == Float.TYPE)
    	  pd[i].getWriteMethod().invoke(bean,new Float(v));
      else if (c == Byte.TYPE)
    	  pd[i].getWriteMethod().invoke(bean,new Byte(v));
      else if (c == Long.TYPE)
    	  pd[i].getWriteMethod().invoke(bean,new Long(v));
      else if (c == Short.TYPE)
    	  pd[i].getWriteMethod().invoke(bean,new Short(v));
      else if (c == Boolean.TYPE)
    	  pd[i].getWriteMethod().invoke(bean,new Boolean(v));
      else if (c == Character.TYPE)
    	  pd[i].getWriteMethod().invoke(bean,new Character(v.charAt(0)));
      else
    	  pd[i].getWriteMethod().invoke(bean,v);
    }
  }

  /**
   * Returns the first key equal ignoring case. `HashMap` order is unspecified, so with both "Name"
   * and "name" present, either value may come back.
   */
  public static Object getMapValueByKey(HashMap map,String key) {
	if (map == null)
		return null;
	
    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      String str = (String) it.next();
      if (str.equalsIgnoreCase(key) == true)
        return map.get(str);
    }

    return null;
  }

  /**
   * For maps the key must match exactly. For beans, property names are compared ignoring case.
   */
  public static boolean containsKey(Object obj, String key) {
    if (key == null || key.equals(""))
      return false;

    if (obj == null)
      return false;

    if (obj instanceof Map) {
      Map o = (Map) obj;
      return o.containsKey(key);
    }

    // Obj is bean
    BeanInfo bi = null;
    try {
      bi = Introspector.getBeanInfo(obj.getClass(),Object.class);
    } catch (Exception e) {
        e.printStackTrace();
      return false;
    }

    PropertyDescriptor[] pd = bi.getPropertyDescriptors();
    for (int i = 0; i < pd.length; i++) {
      if (pd[i].getName().equalsIgnoreCase(key) == true)
        return true;
    }

    return false;
  }

  /**
   * Needs an accessible no-argument constructor. A null map returns the default instance.
   */
  public static Object getPOJOByMap(HashMap map,String className) throws Exception {
    Class newClass = Class.forName(className);
    Object obj = newClass.newInstance();
    if (obj == null)
      throw new Exception("无法初始化类:" + className);

    if (map == null)
      return obj;

    putObjectValue(obj,map);
    return obj;
  }

  private static String getField(Map map,String field) {
    if (map == null)
      return null;

    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      if (key.equalsIgnoreCase(field) == true)
        return key;
    }

    return null;
  }

  private static String getHashValue(HashMap map,String field) {
    if (map == null)
      return null;

    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      if (key.equalsIgnoreCase(field) == true)
        return (String)map.get(key);
    }

    return null;
  }

  /**
   * Collects every declared field, private ones included, from the class up through its
   * superclasses. Subclass fields are put first, so a superclass field with the same name
   * overwrites that value.
   */
  public static HashMap<String, Object> ObjectToHashMap(Object obj) throws IllegalArgumentException, IllegalAccessException {
      HashMap<String, Object> hashMap = new HashMap();
      Class clazz = obj.getClass();
      List<Class> clazzs = new ArrayList();
      do {
          clazzs.add(clazz);
          clazz = clazz.getSuperclass();
      } while(!clazz.equals(Object.class));
      for (Class iClazz : clazzs) {
          Field[] fields = iClazz.getDeclaredFields();
          for (Field field : fields) {
              field.setAccessible(true);
              hashMap.put(field.getName(), field.get(obj));
          }
      }
      return hashMap;
  }
  
  /**
   * For a HashMap, returns the value cast to String. For a bean, uses the first declared field
   * matching ignoring case, searching subclass first. Primitives are formatted, a null object
   * becomes "", and a missing field or an error returns null.
   */
  public static String getBeanProp(Object bean, String key) {
    if (key == null || key.equals(""))
      return null;

    if (bean == null)
      return null;

    if (bean instanceof HashMap) {
      HashMap h = (HashMap)bean;
      return getHashValue(h,key);
    }
    
    Class  clazz = bean.getClass();
    List<Class> clazzs = new ArrayList();
    do {
        clazzs.add(clazz);
        clazz = clazz.getSuperclass();
    } while(!clazz.equals(Object.class));
    // Obj is bean
    try {
        for (Class iClazz : clazzs) {
            Field[] fields = iClazz.getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equalsIgnoreCase(key) != true)
                    continue;

                field.setAccessible(true);

                Class c = field.getType();

                if (c == Integer.TYPE)
                    return Integer.toString(field.getInt(bean));
                else if (c == Double.TYPE)
                    return Double.toString(field.getDouble(bean));
                else if (c == Float.TYPE)
                    return Float.toString(field.getFloat(bean));
                else if (c == Byte.TYPE)
                    return Byte.toString(field.getByte(bean));
                else if (c == Long.TYPE)
                    return Long.toString(field.getLong(bean));
                else if (c == Short.TYPE)
                    return Short.toString(field.getShort(bean));
                else if (c == Boolean.TYPE)
                    return Boolean.toString(field.getBoolean(bean));
                else if (c == Character.TYPE)
                    return  Character.toString(field.getChar(bean));

                Object v = field.get(bean);
                if (v == null)
                    return "";

                else return v.toString();
        } }
    } catch (Exception e) {
        e.printStackTrace();
    }

    return null;
  }

  public static void setFieldValue(Object bean, String key, Object value) {
    if (key == null || key.equals(""))
      return;

    if (bean == null)
      return;

    // A map keeps the existing key's spelling when one matches ignoring case. Otherwise the key is
    // added as given.
    if (bean instanceof Map) {
      Map  map = (Map)bean;
      String field = getField(map,key);
      if (field == null || field.equals(""))
        field = key;
      map.put(field,value);
      return;
    }

    // Obj is bean
    try {
      // Calls the setter of the first property whose name matches ignoring case. Errors are
      // printed and swallowed.
      BeanInfo bi = Introspector.getBeanInfo(bean.getClass(),Object.class);
      PropertyDescriptor[] pd = bi.getPropertyDescriptors();
      for (int i = 0; i < pd.length; i++) {
        if (key.equalsIgnoreCase(pd[i].getName()) != true)
          continue;
  
        pd[i].getWriteMethod().invoke(bean,value);
        return;
      }
    } catch (Exception e) {
        e.printStackTrace();
        return;
    }
  }

  /**
   * Covers only the class's own declared fields, not inherited ones. int, short and long map to
   * INTEGER, double and float to DOUBLE, other primitives and String to VARCHAR, and other types
   * are skipped. Returns null when no field qualifies.
   */
  public static ColumnModel[] getClassFields(String className) throws Exception {
    ArrayList list = new ArrayList();

    Class c = Class.forName(className);
    if (c == null)
      return null;

    Field[] fields = c.getDeclaredFields();
    if (fields == null)
      return null;

    for (Field field : fields) {
      String type = null;
      field.setAccessible(true);

      c = field.getType();
      if (c == Integer.TYPE || c == Short.TYPE || c == Long.TYPE)
        type = "INTEGER";
      else if (c == Double.TYPE || c == Float.TYPE)
        type = "DOUBLE";
      else if (c.isPrimitive() == true)
        type = "VARCHAR";
      else if (c == String.class)
        type = "VARCHAR";

      if (type == null)
        continue;

      ColumnModel col = new ColumnModel();
      col.setCode(field.getName().toLowerCase ());
      col.setName(field.getName());
      col.setTypeName(type);
      list.add(col);
    }

    if (list.size() == 0)
      return null;

    ColumnModel[] cols = new ColumnModel[list.size()];
    list.toArray(cols);
    return cols;
  }

  /**
   * Keys differing only in case collide, and whichever comes later in iteration order overwrites
   * the others.
   */
  public static HashMap getLowercaseMap(HashMap map) {
    if (map == null)
      return null;

    HashMap ret = new HashMap();

    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      ret.put(key.toLowerCase(),map.get(key));
    }

    return ret;
  }

  // 根据不同的输入对象返回ArrayList格式的记录集
  public static List<HashMap<String, String>> getRecordSet(Object obj) {
    // Each array element goes through `getMapByPOJO`, so null elements become null entries. A List
    // is returned itself as soon as an element is a HashMap. Any other input prints a message and
    // returns null.
    if (obj == null)
      return null;

    ArrayList<HashMap<String, String>> list = new ArrayList();
    if (obj instanceof Object[]) {
      Object[] data = (Object[]) obj;
      for (int i = 0; i < data.length; i++) {
        list.add(getMapByPOJO(data[i]));
      }
      return list;
    } else if (obj instanceof ArrayList || obj instanceof List) {
      List data = (List) obj;
      for (int i = 0; i < data.size(); i++) {
        if (data.get(i) instanceof HashMap)
          return data;

        list.add(getMapByPOJO(data.get(i)));
      }

      return list;
    } else {
      System.out.println("对象:" + obj + "不是Object[] 或 ArrayList/List格式,系统无法识别!");
      return null;
    }
  }

  public static void main(String[] args) throws Exception {
    new Long("330");
  }
  
}
