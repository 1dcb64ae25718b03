/*
 * A static initializer sets VERSION and BUILD to placeholder values, then tries to replace them
 * from product.version and product.build in ../lib/bwextension.ini, a path resolved against the
 * process working directory. Any failure keeps the placeholders, including a missing file or a
 * missing product.build, which throws on toCharArray and is caught.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public abstract class XRefVersion {
	
	public static String VERSION;
	public static String BUILD;

	String dd = "dd";
	static {
		VERSION = "_TIBCO_RELEASE_VERSION_._TIBCO_BUILD_TAG_";
		BUILD = "_TIBCO_BUILD_TAG_";
		
		System.out.println(">>>>>>>>> read ini file >>>>>>>>>");
		FileInputStream is = null;
		try {
			File file = new File("../lib/bwextension.ini");
			Properties props = new Properties();
			is = new FileInputStream(file);
			props.load(is);
			String v = props.getProperty("product.version");
			String b = props.getProperty("product.build");
			
			// keep only the digits of the build value
			char[] chs = b.toCharArray();
			char[] res = new char[chs.length];
			int ji = 0;
			for(int i= 0; i < chs.length; i++)
			{
				if(chs[i] >= '0' && chs[i] <= '9')
				{
					res[ji++] = chs[i];
				}
			}
			b = new String(res,0,ji);
			// Both values must be non-empty after digit filtering; for example, version "6.5" and
			// build "V12a" give BUILD "12" and VERSION "6.5.12".
			if(v != null && !"".equals(v) && b != null && !"".equals(b)){
				VERSION = v+"."+b;
				BUILD = b;
			}
			
		} 
		catch (Throwable e) {
		}
		finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
