/*
 * Holds one XML attribute's prefix, name and value, and exposes the name and value to scripts
 * through numeric method IDs. setAttribute fills all three fields and returns the same object, and
 * IDs it does not handle fall through to XMLNode.
 */
package com.calvolia.bridge;

class XmlAttribute extends XMLNode {
	protected String prefix;
	
	protected String attrName;
	
	protected String attrValue;
	
	/**
	 * Reading __value here, before its declaration, works because a static final int with a
	 * constant initializer is a compile-time constant.
	 */
	public static final com.b.a.b.JsObject nativeTable = new com.b.a.b.JsObject(XMLNode.NODE_PROTOTYPE)
		.addNative("name", 93001, -1) //获取一个XMLAttribute节点自身的名称 
		.addNative("value", XmlAttribute.__value, -1);
	
	private static final int __value = 93003;
	
	private static final int SET__VALUE = 93004;
	
	/**
     * Constructs a new XMLAttribute object.
     */
    public XmlAttribute() {
        super(nativeTable);
    }
    
    /**
     * 指定一个属性节点的内容。
     * 
     * @param theNamespace 属性的命名空间
     * @param name 属性的名称
     * @param value 属性的值
     * @return 到指定属性的引用
     */
    public XmlAttribute setAttribute(String theNamespace, String name, String value) {
    	// Overwrites all three fields, including with nulls, and returns this so calls can be
    	// chained.
    	this.prefix = theNamespace;
    	attrName = name;
    	attrValue = value;
    	return this;
    }
    
    /**
     * @see XMLNode#evalNative(int, com.b.a.b.JsArray, int, int)
     */
    @Override
    public void evalNative(int methodId, com.b.a.b.JsArray stack, int framePtr, int numArgs) {
        switch (methodId) {
        case 93001:
        	stack.set(framePtr, attrName);
            break;

        case __value:
        	stack.set(framePtr, attrValue);
        	break;

        case SET__VALUE:
        	// The new value is read at framePtr.
        	attrValue = stack.getString(framePtr);
        	break;
            
        default:
            // Unhandled IDs go to XMLNode, which provides the shared node members.
            super.evalNative(methodId, stack, framePtr, numArgs);
            break;
        }
    }
    
	/**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return "[object XMLAttribute]";
    }
}
