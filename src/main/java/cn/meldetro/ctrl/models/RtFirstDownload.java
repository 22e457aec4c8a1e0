/*
 * Extends RtBase with arrays of ModCard, ModNote, ModTagcard and ModTag, which start null.
 */
package cn.meldetro.ctrl.models;

import java.io.Serializable;

public class RtFirstDownload extends RtBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public ModCard[] cards;
	public ModNote[] notes;
	public ModTagcard[] tagcards;
	public ModTag[] tags;
}
