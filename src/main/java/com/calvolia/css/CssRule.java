/*
 * Holds one selector's declarations in a name-to-value map, with its name, a type code, a
 * qualifier text and an ancestor path. CssParser creates and stores these, match() combines them
 * into a fresh rule through mergeWith, and callers read the result through the CssStyle getters.
 * matches() decides per type whether a stored rule applies to a node, using the path for
 * descendant rules.
 */
package com.calvolia.css;

import com.calvolia.engine.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * css规则层,键值以class、id、type为单位
 * 如<pre>
 * #idddd{color=red;background=#float...;font-sizze;12px;text-algin:baseline;text-decoration:underline;}
 * 作为一个整体'idddd',里面的两个属性作为隐藏
 * </pre>
 *
 * CssRule对象有4个属性，总是和CSS选择器模块相关。
 * <ol>
 * <li>specificity</li>,
 * <li> declarations</li>,
 * <li> path  </li>
 * <li> name  </li>
 * </ol>
 *
 * path记录css选择器；name记录一个css选择器的名字(实际是id、class、标签等名称)；<p/>
 *  declarations记录里面所有的css样式。
 */
class CssRule implements CssStyle{

    /**
     * pickWinner treats larger codes as stronger; SEPARATOR shares the value 1 with SELECTTYPE.
     */
    final static int SELECTTYPE = 1;
    final static int CLASSTYPE = 2;
    final static int IDTYPE = 4;
    final static int DESCENDANTTYPE = 8;
    final static int CHILDTYPE = 6;
    final static int ADJACENTTYPE = 7;
    final static int PSEUDOTYPE = 9;
    final static int ATTRIBUTETYPE = 5;
    final static int SEPARATOR = 1;
    
	/**
	 * Read by pickWinner when types tie.
	 */
	int specificity = 0; //优先级,用来做比较用
	int type = 1;  //类型，可以为SELECTTYPE = 1;;CLASSTYPE = 2; IDTYPE = 4;DESCENDANTTYPE = 8;PSEUDOTYPE = 9;ATTRIBUTETYPE=5;
	/**
	 * For class rules, the selector text before '.', compared with the node id.
	 */
	String text; // 配合type
	/**
	 * Ancestor segments, outermost first.
	 */
	String[] path = null;//记录css路径，为cssrule
	HashMap declarations = new HashMap(2);//declarations记录里面所有的css 样式
	
	public String getProperty(String name) {//获取一个css 样式属性值
		if(name == null || name.equals("")){
			return null;
		}
		return (String)(declarations.get(name));
	}
	
	/**
	 * 省去多余空格继而以空格拆分属性，例如"1pc 1pc 5pc"
	 */
	public String[] getSplitValues(String name){
		// Returns null when the property is missing.
		String str= this.getProperty(name);
		if (str == null) {
			return null;
		}
		// Runs of spaces collapse to one first, e.g. '1pc  1pc 5pc' becomes '1pc 1pc 5pc'.
		str = str.replaceAll(" +", " ");
		String cut[] = CssHelper.splitTokens(str, " ");//以空格分割
		return cut;
	}
	
	/**
	 * 找不到属性或属性为空的时候，返回指定的缺省属性
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public String getOrDefault(String name, String defaultValue) {
		// An empty string counts as missing.
		String result  = (String)declarations.get(name);
		if(result == null || result.equals("")){
			result = defaultValue;
		}
		return result;
	}
	
	String name; //css 名（div@class+table table@class） 记录id、classname、etc


    CssRule() {
    }

    CssRule(String name) {
        this.name = name;
    }

    CssRule(String name, int type) {
        this(name);
        this.type = type;
    }
    /** 属性继承,但与target覆盖重复的属性list->children*/
    CssRule(CssRule rule, String name) {
        this(name);
        if (rule != null) {
            // The map is a shallow HashMap copy and the path array is cloned, so later path
            // changes on the template leave this copy alone; text is not copied.
            this.declarations = (HashMap) rule.declarations.clone();
            if (rule.path != null) {
                this.path = rule.path.clone();
            }
            this.type = rule.type;
        }
    }


	void setProperty(String propName, Object propVal) {
		// Null names or values are ignored, which lets parseDeclarations call this before a name
		// is known.
		if(propName!=null && propVal != null){
			declarations.put(propName, propVal);
		}
	}
	
	int pathLength() {
		return path == null ? 0 : path.length;
	}

    static boolean equalsSafe(Object s1, Object s2) {
        // Two nulls count as unequal.
        return (s2 != null && s1 != null) ? s1.equals(s2) : false;
    }

    /**
     * 判断本规则是否与节点匹配，匹配时返回本对象，否则返回null
     */
    CssRule matches(CssNode cssNode) {
        // Looks for each path segment, nearest first, among ancestors by getId(), each search
        // starting above the previous hit; reaching segment 0 returns this, so path [div, ul]
        // needs an ancestor 'ul' with 'div' above it. An empty path returns null.
        if (type == DESCENDANTTYPE) {
            CssNode element = cssNode;
            int size = this.pathLength();
            for (int i = size-1; i >= 0 ; i--) {
                for (element = element.getParent(); element != null; element = element.getParent()) {
                    if (equalsSafe(path[i], element.getId())) {
                        if (i == 0) { //处于第一个
                            return this;
                        }
                        break;
                    }
                    CssNode tmpBase = element.getParent();
                    // When a node is its own parent, the scan stops without a match.
                    if (element.equals(tmpBase)) {
                        element = null;
                        break;
                    }
                }
                if (element == null) {
                    return null;
                }
            }
        } else if (type == CHILDTYPE) {
            //子选择器不进行匹配
        } else if (type == SELECTTYPE) {
            return this;
        } else if (type == CLASSTYPE) {
            // Applies when the qualifier is empty or equals the node id.
            if (StringUtil.isEqual(cssNode.getId(), this.text) ||
                !CssParser.isNotEmpty(this.text)) {
                return this;
            }
        }
        // Child, adjacent, pseudo and id rules reach this null.
        return null;
    }

    /**
     * 将cc中本对象缺少的属性加入本对象
     * @param cc
     */
    public void mergeMissing(CssRule cc) {
        Iterator i = cc.declarations.keySet().iterator();
        while (i.hasNext()) {
            String key = (String)i.next();
            if (!declarations.containsKey(key)) {
                Object value = cc.declarations.get(key);
                declarations.put(key, value);
            }
        }
    }
    
    /**
     * 引入源css的节点属性的css属性覆盖到目标
     * 当使用样式覆写的方式，则优先级高的节点属性作为目标节点，
     * @param source ---source
     * @param absent ：if true existed,overwrite!
     * @return target
     */
    public CssRule mergeWith(CssRule source , boolean absent ) {
        // With absent true source values overwrite shared keys, with false only missing keys are
        // added. Example: target {color: red} and source {color: blue, width: 1} give color blue
        // for true, red for false, width 1 either way.
        CssRule target = this;
        //将source的属性  加入到target
        if (source != null) {
            Iterator i = source.declarations.keySet().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                if (!target.declarations.containsKey(key)) {
                    Object value = source.declarations.get(key);
                    target.declarations.put(key, value);
                } else {
                    if (absent) {
                        target.declarations.remove(key);
                        Object value = source.declarations.get(key);
                        target.declarations.put(key, value);
                    }
                }
            }
        }
        return target;
    }

	
    void addPathSegment(String seg) {
        // Each call copies into an array one longer.
        if (path == null) {
            this.path = new String[0];
        }
        String[] pa = new String[path.length + 1];
        System.arraycopy(path, 0, pa, 0, path.length);
        path = pa;
        path[path.length - 1] = seg;
    }
    
    public String toString() {
		StringBuffer result = new StringBuffer();
		int size = this.pathLength();
		// Prints the path nearest ancestor first, then the declarations, or '.' when there are
		// none.
		for (int i = size-1; i >= 0; i--) {
			result.append(path[i]).append(' ');
		}
		if (declarations.isEmpty()) {
			result.append(".");
		} else {
			Iterator i = declarations.keySet().iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				Object d = declarations.get(key);
				result.append(key).append(":")
						.append(d.toString()).append(";");
			}
		}
		return result.toString();
	}	
}
