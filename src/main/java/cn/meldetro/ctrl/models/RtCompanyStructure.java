/*
 * RtBase result carrying one ModCompanyStructureNumber in rank, created non-null.
 */
package cn.meldetro.ctrl.models;

public class RtCompanyStructure extends RtBase {
	private static final long serialVersionUID = 1L;

	public ModCompanyStructureNumber rank = new ModCompanyStructureNumber();
}
