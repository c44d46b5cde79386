/*
 * Adds no behaviour to TagEditorNumber: the constructor passes quant and justNumbers on unchanged,
 * so only the type itself differs.
 */
package tv.tz.client.view;

/**
 * Number editor that is not bound to a field of the content type; the add-content dialog uses it
 * for the id of the share to replace and reads it apart from the other editors.
 */
public class TagEditorCustom extends TagEditorNumber {

	private static final long serialVersionUID = -5524108208926934410L;

	public TagEditorCustom(int quant, boolean justNumbers) {
		super(quant, justNumbers);
	}
}
