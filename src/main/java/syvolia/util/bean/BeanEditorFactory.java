/*
 * Reads and writes a bean's editable properties by reflection: those that are not indexed, have
 * both a getter and a setter, and whose type is primitive, String or has a public String
 * constructor. getEditablePairs collects name/value rows through the getters, and setEditablePairs
 * turns each row's text back into the property type and calls the setter. saveBeanSimple and
 * loadBeanSimple carry these rows as a text block made of a "Class:" line, one tab-led name/value
 * line per property and a closing "EndClass" line, while saveBean and loadBean use the JDK's XML
 * bean encoding instead.
 */
package syvolia.util.bean;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class BeanEditorFactory {
	/**
	 * Parallel to primitiveTypes: the wrapper at index j replaces the primitive at the same index,
	 * so setEditablePairs can look for a String constructor on it.
	 */
	private static final Class primitive[] = {Double.class,Integer.class,Boolean.class,Long.class,Float.class,
						Short.class,Byte.class,Character.class};
	private static final Class primitiveTypes[] = {double.class, int.class, boolean.class, long.class, float.class, 
						short.class, byte.class, char.class};

	/**
	 * Is the property readable, writable and primitive, a String or constructible from a String
	 * @param pd
	 * @return
	 */
	private final static boolean isValidPropertyDescriptor(PropertyDescriptor pd) {
		Class type = pd.getPropertyType();
		if ( (pd instanceof IndexedPropertyDescriptor) ||
				(pd.getWriteMethod() == null) || (pd.getReadMethod() == null) ) {
			return false;
		} else
		{
			// Primitives pass here without a constructor check; setEditablePairs swaps them for
			// their wrappers, and char gets its own branch because Character has no String
			// constructor.
			if ( type.isPrimitive() || type.equals(String.class) ) return true;
			try {
				// Finding this public constructor means the value can be rebuilt from its text;
				// NoSuchMethodException marks the property as not editable.
				type.getConstructor(new Class[] {String.class});
				return true;
			} catch (NoSuchMethodException e) {
			}
			return false;
		}
	}

	/**
	 * Return the bean's RW Property descriptore
	 * @param bean
	 * @return
	 */	
	private final static PropertyDescriptor[] getEditablePropertiesDescriptors(Class bean) {
		BeanInfo info = null;
		ArrayList output = new ArrayList();
		try {
				// Inherited properties are listed too, such as "class" from Object, which drops
				// out because it has no setter.
				info = Introspector.getBeanInfo(bean);
		} catch (IntrospectionException e) {
			return new PropertyDescriptor[0];
		}
		PropertyDescriptor[] pd = info.getPropertyDescriptors();
		for (int i = 0; i < pd.length; i++) {
			pd[i].getPropertyType();
			if ( isValidPropertyDescriptor(pd[i]) ) {		
					output.add( pd[i]);
			}			
		}
		return (PropertyDescriptor[]) output.toArray(new PropertyDescriptor[0]);
	}
	/**
	 * Return an Object[][] with ReagName,Value pair for each property.
	 * @param beanInstance
	 * @return
	 */
	public final static Object[][] getEditablePairs(Object beanInstance) {
		// Rows follow the descriptor order; when a getter throws, the trace is printed and that
		// row's value stays null.
		PropertyDescriptor[] pd = getEditablePropertiesDescriptors(beanInstance.getClass());
		Object[][] output = new Object[pd.length][2];
		for (int i = 0; i < pd.length; i++) {
			output[i][0] = pd[i].getName();
			Method reader = pd[i].getReadMethod();
			try {
				output[i][1] = reader.invoke(beanInstance);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
		return output;		
	}

	/**
	 * Copy these valuse into the bean.
	 * @param beanInstance
	 * @param values
	 * @return false when a value could not be converted or set; that property keeps its value
	 */
	public final static boolean setEditablePairs(Object beanInstance, Object[][] values) {
		boolean allSet = true;
		PropertyDescriptor[] pd = getEditablePropertiesDescriptors(beanInstance.getClass());
		for (int i = 0; i < pd.length; i++) {
			Method m = pd[i].getWriteMethod();
			// each value goes to the property of its name, whatever the order of the rows
			Object[] row = { null, null };
			// When several rows share a name the last one wins; when none match, row stays {null,
			// null} and the property is not touched.
			for (Object[] v : values) if (pd[i].getName().equals(v[0])) row = v;
			if ( row[1] != null ) {
				String value = row[1].toString();
				Object[] setterParams = { value };
				Class[] primitiveFind = { String.class };
				Class type = pd[i].getPropertyType();
				// For example, an int property with value "12" maps to Integer, new Integer("12")
				// is built, and reflection unboxes it for the setter.
				if (!type.equals(String.class)) {
					Class typeWrap = type;
					for (int j = 0; j < primitiveTypes.length; j++) {
						if (type.equals(primitiveTypes[j])) {
								typeWrap = primitive[j];
								break;
						}
					}
					try {
						if (typeWrap.equals(Character.class)) {
							setterParams[0] = Character.valueOf(value.charAt(0)); // Character has no String constructor
						} else {
							Constructor constructor = typeWrap.getConstructor(primitiveFind);
							setterParams[0] = constructor.newInstance(setterParams);
						}
					} catch (Exception e) {
						e.printStackTrace(System.out);
						allSet = false;
						// Skipping the setter call leaves the property at its old value while the
						// rest are still set.
						continue;
					}
				}	
				try {
					m.invoke(beanInstance, setterParams);
				} catch (Exception e) {
					e.printStackTrace(System.out);
					allSet = false;
				}
			}
		}
		return allSet;
	}

	/**
	 * Returns the value of the "<propName>Desc" getter found in pd, or "" when there is none; a
	 * getter that throws prints its trace and the search goes on.
	 */
	public final static String findDesc(Object fb, String propName, PropertyDescriptor[] pd) {
		for (int i = 0; i < pd.length; i++) {
			Method m = pd[i].getReadMethod();
			if ( (m!= null) && pd[i].getName().equals(propName + "Desc")) {
				try {
					return (String)m.invoke(fb);
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
		}
		return "";
	}
	public final static String findDescByName(Object instance,String propName) {
			BeanInfo info = null;
			ArrayList output = new ArrayList();
			try {
					info = Introspector.getBeanInfo(instance.getClass());
			} catch (IntrospectionException e) {
				return "";
			}
			PropertyDescriptor[] pd = info.getPropertyDescriptors();
			for (int i = 0; i < pd.length; i++) {
				Method m = pd[i].getReadMethod();
				if ( (m!= null) && pd[i].getName().equals(propName + "Desc")) {
					try {
						return (String)m.invoke(instance);
					} catch (Exception e) {
						e.printStackTrace(System.out);
					}
				}	
			}
			return "";
	}

	public static boolean saveBean(File file,Object bean) {
			try {
				System.out.println("Saving File:"+file);
			  // XMLEncoder writes the bean through its public properties, and close() flushes the
			  // output and closes the file.
			  XMLEncoder xmlEncoder = new XMLEncoder(new FileOutputStream( file ));
			  xmlEncoder.writeObject( bean );
			  xmlEncoder.close();
			  return true;		  	
			} catch (IOException e) {
				e.printStackTrace(System.out);
				return false;
			}
	}

	public static boolean saveBeanSimple(Object bean,PrintStream ps) {
		Object[][] values = getEditablePairs(bean);
			ps.println("Class:\t"+bean.getClass().getName());
			for (int i=0 ; i<values.length ; i++){
				ps.println("\t"+values[i][0]+"\t"+values[i][1]);
			}
			ps.println("EndClass"); 
			return true;
	}

	public static boolean loadBeanSimple(Object bean,LineNumberReader lnr) {
		try {
			String line = lnr.readLine();
			System.out.println(line);
			// The first line must end with the bean's class name, as written by saveBeanSimple
			// ("Class:\t" followed by the name).
			if ( !line.endsWith(bean.getClass().getName()))
				return false;
			ArrayList params = new ArrayList();
			ArrayList values = new ArrayList();
			line = lnr.readLine();
			while ( !"EndClass".equals(line) ) {
				if (line == null) return false; // the stream ended before EndClass
				// Blank lines give no tokens and are skipped. For the line "\tcount\t12", the
				// leading tab is passed over and the name is "count"; nextToken("") then returns
				// "\t12", and substring(1) drops that one separator to leave "12".
				StringTokenizer tokens = new StringTokenizer(line," \t=,");
				if ( tokens.hasMoreTokens() ) { 
					params.add(tokens.nextToken());
					// the value is the rest of the line after the one separator, spaces and commas included
					values.add(tokens.hasMoreTokens() ? tokens.nextToken("").substring(1) : "");
				}
				line = lnr.readLine();
			}
			Object[][] array = new Object[params.size()][2];
					for (int i=0 ; i< array.length ; i++) {
					array[i][0] = params.get(i);
					array[i][1] = values.get(i);
					System.out.println(""+params.get(i)+"\t"+ values.get(i));
				}
				return setEditablePairs(bean,array);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
	
	}

	public static Object loadBeanSimple(LineNumberReader lnr)  {
			try {
				// The mark lets reset() rewind to the "Class:" line so the other loadBeanSimple
				// can check it again; the first line must fit within the 10024-character
				// read-ahead limit.
				lnr.mark(10024);
				String line = lnr.readLine();
				StringTokenizer tokens = new StringTokenizer(line," \t=,");
				if ( ( tokens.hasMoreTokens() ) && ( tokens.nextElement().equals("Class:") ) ) { 
					String className = tokens.nextToken();
					System.out.println("->"+className);
					ClassLoader loader = Thread.currentThread().getContextClassLoader();
					Class c = loader.loadClass(className);
					System.out.println("->"+c);
					// Needs an accessible no-argument constructor; any failure here is caught
					// below and yields null.
					Object o = c.newInstance();
					System.out.println("inti->"+o);
					lnr.reset();
					// read the properties into the new instance
					if (loadBeanSimple(o,lnr ) ) {
						return o;
					} else
						return null;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	}

	public static Object loadBean(File file) {
		// The try-with-resources closes the decoder; readObject returns the first object stored in
		// the file.
		try (XMLDecoder xmlDecoder = new XMLDecoder(new FileInputStream(file))) {
			return xmlDecoder.readObject();
		} catch (FileNotFoundException e) {
		  e.printStackTrace(System.out);
			return null; 	  
		}
	}
}
