/*
 * Holds screen size, identifiers and update details as public fields. Each field defaults to zero
 * or an empty string, so none of them start as null.
 */
package cn.meldetro.ctrl.modelsxml;

public class XmlSystem {

	public int					m_mobile_width	= 0;
	public int					m_mobile_height	= 0;

	public String				m_count_appid	= "";

	public String				m_ad_adno		= "";
	public Integer				m_ad_duration	= 0;

	public long					m_ud_version	= 0L;
	public String				m_ud_url		= "";
	public String				m_ud_intro		= "";
	public int					m_ud_type		= 0;
	
	public String				m_ud_vername	= "";

}
