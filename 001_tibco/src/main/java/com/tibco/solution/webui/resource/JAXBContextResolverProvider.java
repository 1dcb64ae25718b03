/*
 * Finds every class with a public no-arg constructor in the package of MetadataJsonBeanAdapter,
 * once at class load, scanning both directories and jars on the class path. Each provider instance
 * builds one JSONJAXBContext in natural JSON notation over that set. getContext hands it out only
 * for those exact classes and returns null for any other type, so the runtime can look elsewhere.
 */
package com.tibco.solution.webui.resource;

import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.api.json.JSONJAXBContext;
import com.tibco.solution.webui.jsonbean.MetadataJsonBeanAdapter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

@Provider
public class JAXBContextResolverProvider implements ContextResolver<JAXBContext> {

	private JAXBContext context; 
	/**
	 * Filled only by the static block and then read by every instance.
	 */
	private static Set<Class<?>> sets = new HashSet<Class<?>>();
	static{
		 String basePackage = MetadataJsonBeanAdapter.class.getPackage().getName();
		 String packagePath=basePackage.replace(".","/");
		try {
			ClassLoader classLoader = JAXBContextResolverProvider.class.getClassLoader();
			// The package may appear in several class-path roots, and each one is scanned.
			Enumeration<URL> resourcesEnum = classLoader.getResources(packagePath);
			while(resourcesEnum.hasMoreElements()){
				URL url=resourcesEnum.nextElement();
				if("file".equals(url.getProtocol())){
					// Encoding '+' first keeps literal plus signs, which URLDecoder would
					// otherwise turn into spaces.
					String filePath=URLDecoder.decode(url.getPath().replace("+","%2B"),"UTF-8");
					File directoryFile=new File(filePath);
					// listFiles returns null when the path is not a readable directory.
					File[] classFiles=directoryFile.listFiles(new FileFilter(){
						@Override
						public boolean accept(File file) {
							return file.isFile()&&file.getName().endsWith(".class");
						}
					});
					// listFiles is not recursive, so subpackages are skipped here.
					for(int i=0;i<classFiles.length;i++){
						try {
							// Six characters strip ".class", e.g. "UserBean.class" gives
							// "UserBean".
							Class<?> clazz=classLoader.loadClass(basePackage+"."+classFiles[i].getName().substring(0, classFiles[i].getName().length()-6));
							// Throws for classes without a public no-arg constructor; those, and
							// classes that fail to load, are skipped.
							clazz.getConstructor();
							sets.add(clazz);
						} catch (ClassNotFoundException e) {
						}catch(SecurityException sex){
						}catch(NoSuchMethodException nme){
						}
					}
					
				}else if("jar".equals(url.getProtocol())){
					JarFile jarFile=((JarURLConnection)url.openConnection()).getJarFile();
					Enumeration<JarEntry> entrys=jarFile.entries();
					while(entrys.hasMoreElements()){
						JarEntry jarEntry=entrys.nextElement();
						// Jar entries are matched by path prefix, so subpackages are included
						// here.
						if(jarEntry.getName().startsWith(packagePath)){
							if(!jarEntry.isDirectory()){
								String classFullName=jarEntry.getName().replace("/",".");
								if(classFullName.startsWith(".")){
									classFullName=classFullName.substring(1);
								}
								if(classFullName.startsWith(basePackage)&&!jarEntry.isDirectory()&&classFullName.endsWith(".class")){
									classFullName=classFullName.substring(0,classFullName.length()-6);//去掉.class后缀
								}
								try {
									Class<?> clazz=classLoader.loadClass(classFullName);
									clazz.getConstructor();
									sets.add(clazz);
								} catch (ClassNotFoundException e) {
								}catch(SecurityException sex){
								}catch(NoSuchMethodException nme){
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// An I/O failure ends the scan and keeps the classes already found.
			e.printStackTrace();
		}
	}


	public JAXBContextResolverProvider() throws JAXBException {
		if(sets.size()==0){
			throw new JAXBException("JAXB Cache is Null.This may cause heavy error in parse json,so check program.");
		}
		try{
			this.context = new JSONJAXBContext(JSONConfiguration.natural().build(), sets.toArray(new Class[0]));
		}catch(Exception e){
			String java_endorsed_dir=System.getProperty("java.endorsed.dirs");
			System.out.println("\nPlease copy the jaxb-api-2.2.4.jar and jaxb-impl-2.2.4-1.jar to directory:"+java_endorsed_dir+" to resove the conflict of jdk and jaxb.jar \n");
			e.printStackTrace();
		}
	}

	@Override
	public JAXBContext getContext(Class<?> type) {
		for(Class<?> clazz:sets){
			// Compared by identity, so subclasses of a scanned class are not matched.
			if(clazz == type){
				return context;
			}
		}
		return null;
	}

}
