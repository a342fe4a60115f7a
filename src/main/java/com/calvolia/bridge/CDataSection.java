/*
 * A CDATA section node for scripts: it starts from the text prototype and, when given an owner
 * element, writes its stored text into its own node data through XmlHelper.
 */
package com.calvolia.bridge;

import com.calvolia.engine.XmlHelper;

class CDataSection extends XMLText {
	public CDataSection() {
		super(TEXT_PROTOTYPE);
	}

	/**
	 * 设置 owner 并将文字内容写入 nodeData
	 */
	@Override
	public XMLNode setOwnerElement(XMLElement owner) {
		// set owner
		this.ownerElement = owner;

		// The created element is not kept; the text is written into this node's own nodeData, so
		// the text must be set before the owner is attached.
		XmlHelper.createElement(owner.nodeData, null);
		XmlHelper.setText(this.nodeData, this.text);

		return this;
	}

	@Override
	public String toString() {
		// The text scripts see when they turn this node into a string.
		return "[object CDATASection]";
	}
}
