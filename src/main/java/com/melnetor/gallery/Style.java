/*
 * Selection modes; LayoutAdapter toggles between SINGLE and EDIT.
 */
package com.melnetor.gallery;

public enum Style {
	SINGLE,
	EDIT,
	MULTI,		// 多选
	DEL
}
