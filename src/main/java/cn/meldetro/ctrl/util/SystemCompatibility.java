/*
 * Checks whether the device brand, lower-cased, contains any entry of phoneBrand.
 */
package cn.meldetro.ctrl.util;

import cn.meldetro.app.MCApplication;

public class SystemCompatibility{

	private static final String[] phoneBrand={};
	
	public static boolean brandCompat(MCApplication mcApp){
		String brandinfo =mcApp.phoneInfo.m_mobile_brand.toLowerCase(); 
		boolean compat =false;
		// With the list empty, the loop never runs and the result is false for every device.
		for(int i=0;i<phoneBrand.length;i++){
			if(brandinfo.toLowerCase().contains(phoneBrand[i])){
				compat = true;
				break;
			}
		}
		
		return compat;
	}
}
