/*
 * Parses style-sheet text and inline style strings into CssRule objects and later finds the rules
 * that apply to a CssNode. parse() resets the combinator buckets, points the inherited tokenizer
 * at the text and runs parseAll(), which dispatches on selector characters to handlers that read
 * up to '{' and then call parseDeclarations() for the block. Plain, id, class, pseudo and
 * comma-list rules go to the tag store, attribute selectors to the attribute store, and
 * descendant, child and adjacent rules into buckets. match() queries these stores with the node's
 * id, tag and class names and merges the results into one new rule.
 */
package com.calvolia.css;

import com.calvolia.engine.StringUtil;

import java.util.ArrayList;

/**
 * css解析器，对css文本进行解析，参照selectors  CSS3 Selectors Level 3
 * 同样适用于css style属性的解析, 解析css部分规则
 */
public class CssParser extends CssTokenizer {

    private boolean parsed = false; //记录是否已经解析，包括样式目录、ID等
    /**
     * tagKeys.get(i) is the key of tagRules.get(i); keys may repeat, and mergeMatching combines
     * every entry whose key matches.
     */
    private ArrayList tagRules = new ArrayList();
    private ArrayList tagKeys = new ArrayList();

    /**
     * Same parallel layout for attribute selectors, keyed by the text in front of the first '['.
     */
    private ArrayList classRules = new ArrayList();
    private ArrayList classKeys = new ArrayList();

    /**
     * Each list holds buckets, an ArrayList[2] with rules at [0] and keys at [1]; a key occurs at
     * most once per bucket, so repeated keys spread over several buckets. They are null until
     * parse() creates them, and match() returns early while parsed is false.
     */
    private ArrayList descendantRules = null;
    private ArrayList childRules = null;
    private ArrayList adjacentRules = null;
    
    /**
     * Positions of the separators and the closing '{' recorded by parseCombinator; tokenCount is
     * the number of slots in use.
     */
    int[] tokenStarts = new int[5];
    int tokenCount = 0;

    CssParser(){
        	
    }
    
    /**
     * @param cssNode
     * @return cssRule 返回合并过的css样式
     */
    CssStyle match(CssNode cssNode) {
        // Builds a fresh rule in a fixed order: attribute or '*' rule, child buckets, descendant
        // buckets, adjacent buckets, id rules under the tag name, class rules, then rules keyed by
        // the node id. Steps merged with overwrite replace earlier values; the others only fill
        // properties still missing.
        CssRule cssRule;
        if (!parsed) {
            return null;
        }
        cssRule = new CssRule();
        String cssClass;
        cssClass = cssNode.getId();
        // Every lookup uses getId() as its key; a node without one gets an empty rule.
        if (cssClass != null) {
            
            // mergeMatching returns a rule for any non-empty key, so my is null only for an empty
            // id and anyStar is not null here; for an attribute entry the result is the stored
            // AttributeSelector itself, whose matches() then tests the node's attributes.
            CssRule my = mergeMatching(classKeys, classRules, cssClass, null);
            CssRule anyStar = matchNamed("*", null);
            
            CssRule top = anyStar;
            if (my != null) { //如果optional存在，则比较optional与*的specficity大小，较大者胜出
                // Higher type code wins, so an attribute rule (5) beats a '*' result with no
                // entries (type 1).
                if (anyStar != null) {
                	//比较更有效的样式标签
                    my = pickWinner(my, anyStar);
                }
            } else {
                my = anyStar;
            }

            if (my != null) {
                // Merged only if the chosen rule's own matches() accepts the node; a null result
                // adds nothing.
                cssRule.mergeWith(my.matches(cssNode), true);
            }
            
            int size;
            size = this.childRules.size();
            CssRule tmpTop = null;
            // Keeps the matching rule with the longest path, later buckets winning ties; the walk
            // stops if matchBucket returns null.
            for (int i = 0; i < size; i++) {
                tmpTop = matchBucket((ArrayList[])this.childRules.get(i),
                        cssClass);
                if (tmpTop == null) {
                    break;
                } else {
                    tmpTop = tmpTop.matches(cssNode);
                    if (tmpTop != null) {
                        if (top != null) {
                            if (tmpTop.pathLength() >= top.pathLength()) {
                                top = tmpTop;
                            } else {
                                tmpTop = top;
                            }
                        } else {
                            top = tmpTop;
                        }
                    } else {
                        // A rejected rule falls back to the best one so far, unless that is still
                        // the '*' rule top started as.
                        tmpTop = (top != anyStar) ? top : null;
                    }
                }
            }
            cssRule.mergeWith(tmpTop,false);

            size = this.descendantRules.size();
            top = null;
            tmpTop = null;
            // Same longest-path choice over descendant buckets; CssRule.matches checks the path
            // against the node's ancestors.
            for (int i = 0; i < size; i++) {
                CssRule t = matchBucket(
                        (ArrayList[])this.descendantRules.get(i), cssClass);
                if (t != null) {
                    tmpTop = t.matches(cssNode);
                    if (tmpTop != null) {
                        if (top != null) {
                            if (tmpTop.pathLength() >= top.pathLength()) {
                                top = tmpTop;
                            } else {
                                tmpTop = top;
                            }
                        } else {
                            top = tmpTop;
                        }
                    } else {
                        tmpTop = top;
                        top = top != null ? top : null;
                    }
                }else{//如果一旦失败，则匹配完成
                	// A bucket without a result ends the walk, keeping the best match found before
                	// it.
                	if(top!=null){
                		tmpTop = top;
                	}else{
                		tmpTop = null;
                	}
                	break;
                }
            }
            cssRule.mergeWith(tmpTop,false);

            size = this.adjacentRules.size();
            top = null;
            tmpTop = null;
            // Same choice again, but a rejected rule leaves tmpTop null, so the merged result
            // depends on the last bucket visited.
            for (int i = 0; i < size; i++) {
                tmpTop = matchBucket((ArrayList[])this.adjacentRules.get(i),
                        cssClass);
                if (tmpTop == null) {
                    break;
                } else {
                    tmpTop = tmpTop.matches(cssNode);
                    if (tmpTop != null) {
                        if (top != null) {
                            if (tmpTop.pathLength() >= top.pathLength()) {
                                top = tmpTop;
                            } else {
                                tmpTop = top;
                            }
                        } else {
                            top = tmpTop;
                        }
                    }
                }
            }
            cssRule.mergeWith(tmpTop,false);

            tmpTop = null;
            // Rules under the tag name count only when the last entry merged for that key is an id
            // rule.
            my = matchNamed(cssNode.getTagName(), null); //标签
            if (my != null && (my.type == CssRule.IDTYPE) ) {
                tmpTop = my;
            }
            cssRule.mergeWith( tmpTop,false);

            String className = cssNode.getClassName(); //处理节点class=""
            if (className != null) {
                // Each space-separated class name looks up class rules with the node id as
                // beforeTerm, so '.title' applies to any node with class title while 'div.title'
                // also needs the id 'div'.
                String[] classes = className.trim().split(" ");
                for (int i = 0; i < classes.length; i++) {
                    my = this.matchNamed(classes[i], cssClass);
                    if (my != null && my.type == CssRule.CLASSTYPE) {
                        cssRule.mergeWith( my.matches(cssNode), true );
                    }
                }
            }

            // Rules keyed by the id itself go last and only fill gaps.
            tmpTop = matchNamed(cssClass, null);
            cssRule.mergeWith(tmpTop, false);
        }
        return cssRule;
    }  

    CssRule matchTag(String str) {
        return !parsed ? null : this.matchNamed(str, null);
    }

    CssRule matchNamed(String tagname, String beforeTerm) {
        return !parsed ? null : mergeMatching(tagKeys, tagRules, tagname, beforeTerm);
    }

    CssRule matchBucket(ArrayList[] bucket, String cssClass) {
        if (!isNotEmpty(cssClass)) {
            return null;
        }
        ArrayList keys = bucket[1];
        ArrayList CssRules = bucket[0];
        CssRule CssRule = this.mergeMatching(keys, CssRules,
                cssClass, null);
        return CssRule;
    }

    /**
     * Merges every entry whose key equals tagname into one new rule in list order, later entries
     * overwriting, and the type ends as that of the last matching entry. Example: keys [p, div, p]
     * with tagname p merge entries 0 and 2, entry 2 winning shared properties. Returns null for an
     * empty tagname and an empty rule when nothing matches.
     */
    CssRule mergeMatching(ArrayList keys, ArrayList CssRules,
            String tagname, String beforeTerm) {
        if (!isNotEmpty(tagname)) {
            return null;
        }
        CssRule CssRule = new CssRule();
        int length = keys.size();
        for (int i = 0; i < length; i++) {
            String term = (String)keys.get(i);
            if (StringUtil.isEqual(tagname, term)) {
                CssRule myCssRule = (CssRule)CssRules.get(i);
                CssRule.type = myCssRule.type;
                if (myCssRule.type == CssRule.ATTRIBUTETYPE) {
                    // From here the stored AttributeSelector is the result, after taking in the
                    // properties gathered so far that it lacks.
                    CssRule = myCssRule.mergeWith(CssRule,false);
                } else if (myCssRule.type != CssRule.CLASSTYPE) {
                    CssRule.mergeWith(myCssRule,true);
                    // The copied path is what pathLength() reports in match().
                    CssRule.path = (myCssRule.path != null) ? myCssRule.path.clone() : null;
                } else {
                    // A class rule applies when its qualifier is empty, is '*', or equals
                    // beforeTerm.
                    if (myCssRule.text.equals("") ||
                        myCssRule.text.equals("*")) {
                        CssRule.mergeWith(myCssRule,true);
                    } else if (StringUtil.isEqual(myCssRule.text, beforeTerm)) {
                        CssRule.mergeWith(myCssRule,true);
                    }
                }
            }
        }
        return CssRule;
    }

    /**
     * Compares type codes first and specificity on a tie; equal specificity returns rule2.
     */
    CssRule pickWinner(CssRule rule1 , CssRule rule2) {
        CssRule top;
        if (rule1.type > rule2.type) {
            top = rule1;
        } else if (rule1.type < rule2.type) {
            top = rule2;
        } else {
            if (rule1.specificity > rule2.specificity) {
                top = rule1;
            } else {
                top = rule2;
            }
        }
        return top;
    }


    /**
     * Synchronized since it rewrites the tokenizer fields and rule lists. Each call starts new
     * bucket lists, while tag and attribute rules from earlier calls are kept and added to; empty
     * content changes nothing.
     */
    synchronized void parse(String content) throws CssParseException {
        if (isNotEmpty(content)) {
            parsed = true;
            descendantRules = new ArrayList(1);
            childRules = new ArrayList(1);
            adjacentRules = new ArrayList(1);
            setSource(content);
            parseAll();
            source = null;
        }
    }

    private void setSource(String s1) {
        source = s1;
        length = source.length();
        tokenStart = 0;
        pos = 0;
        lineNumber = 0;
        current = pos < length ? source.charAt(pos) : -1;
    }

    CssStyle parseStyle(String content) throws CssParseException {
        CssRule cssRule = null;        
        if (isNotEmpty(content)) { //将style="" 转为如body{***}进行解析
        	cssRule = new CssRule();
            setSource(content);
            // Acts as if an opening brace had just been read, so the inline style parses as a
            // block; tokenStart stays 0, keeping the first character in the first name. Example:
            // 'color:red' stores color=red, the value being taken after the loop meets the end of
            // input.
            current = '{';
            parseDeclarations(cssRule); //解析body{***}
        }
        
        return cssRule;   
    }

    /**
     * Plain characters only advance; tokenStart stays at the selector start, and each handler
     * reads back from it when it meets its marker or '{'.
     */
    void parseAll() throws CssParseException {
        while (!atEnd()) {
            if (current == '{') {
                parseElement();
            } else if (current == ',') {//body,font分割
                parseSeparator();
            } else if (current == '*') {//通配符，不单独处理
            } else if (current == '#') {//ID匹配
                parseId();
            } else if (current == '[') {
                parseAttribute();
            } else if (current == '>') {//font>b
                parseChild();
            } else if (current == '+') { //div+span
                parseAdjacent();
            } else if (current == ' ') { //font small，在parseElement中处理
            } else if (current == '.') { //.haha 
                parseClass();
            } else if (current == ':'){ //p:a
                parsePseudo();
            } 
            // Handlers usually leave current on the block's '}', and this step moves past it.
            advance();
        }
    }

    private void register(String key, CssRule cssRule) {
        addEntry(tagRules, tagKeys, key, cssRule);
    }

    private void addEntry(ArrayList cssRules, ArrayList keys,
            String key, CssRule rule) {
        cssRules.add(rule);
        keys.add(key);
    }

    private boolean isListed(ArrayList[] pd, String key) {
        ArrayList keys = pd[1];
        return keys.contains(key);
    }

    /**
     * 正常标签{}的情况处理;不带源CssRule
     */
    void parseElement() throws CssParseException {
        int start = tokenStart;
        String key = substringTrimmed(tokenStart, pos);
        // A space inside the trimmed key means a descendant selector: pos moves back to the first
        // space after the selector start and parseCombinator rescans from there, so 'div p{'
        // splits into ancestor 'div' and target 'p'.
        if (key.indexOf(' ') > 0) { //如果测试元素中有其他标签
            // substringTrimmed moved tokenStart past '{', so it is restored before the rescan.
            tokenStart = start;
            pos = source.indexOf(' ', tokenStart);
            parseDescendant(); //后代标签解析
        } else {
            CssRule cssRule = new CssRule(key);
            parseDeclarations(cssRule);
            register(key, cssRule);
        }
    }

    void parseSeparator() throws CssParseException {
        parseCombinator(CssRule.SEPARATOR, ',');
    }

    void parseClass() throws CssParseException {
        parseWith(CssRule.CLASSTYPE);
    }

    void parseId() throws CssParseException {
        parseWith(CssRule.IDTYPE);
    }

    void parseDescendant() throws CssParseException {
    	parseCombinator(CssRule.DESCENDANTTYPE, ' ');
    }

    void parseChild() throws CssParseException {
    	parseCombinator(CssRule.CHILDTYPE, '>');
    }

    void parseAdjacent() throws CssParseException {
    	parseCombinator(CssRule.ADJACENTTYPE, '+');
    }

    void parsePseudo() throws CssParseException {
        //伪类、伪元素选择器
        while (!atEnd() && current != '{') {
            advance();
        }
        // The whole selector up to '{' becomes the key, with ':' turned into '-' and each inner
        // space into '-'; 'a:hover {' is registered as 'a-hover'.
        String pseudoName = substringTrimmed(tokenStart, pos);
        pseudoName = pseudoName.replace(':', '-'); // lang:pt  lang-pt
        int index = 0;
        while ((index = pseudoName.indexOf(' ')) > 0) {
            String beforeSp = pseudoName.substring(0, index);
            String afterSp = pseudoName.substring(index + 1).trim();
            int l = afterSp.length();
            if (l > 0) {
                pseudoName = beforeSp + "-" + afterSp;
            } else {
                pseudoName = beforeSp;
            }
        }
        CssRule cssRule = new CssRule(pseudoName, CssRule.PSEUDOTYPE);
        parseDeclarations(cssRule);
        register(pseudoName, cssRule);
    }

    void parseAttribute() throws CssParseException {
    	String key = substringTrimmed(tokenStart, pos);
        // Steps back one character so the loop's first advance lands on '[' and marks the name
        // start just after it.
        rewind(1);
        AttributeSelector cssRule = new AttributeSelector(key, CssRule.ATTRIBUTETYPE);
        //属性存在时直接获取此属性
        //[right]     -ms-align-items: center;
        //对某属性的值进行匹配w3c
        AttributeCondition openAttrMark = null;
        boolean isInVal = false;
        while (!atEnd()) {
            advance();
            if (isInVal) {
                if (current == '"' || current == '\'') {
                    if (openAttrMark != null) {
                        openAttrMark.attrValue = substringTrimmed(tokenStart, pos);
                        cssRule.addCondition(openAttrMark);
                        isInVal = false;
                        openAttrMark = null;
                    } else {
                        isInVal = false;
                    }
                }
            } else {
                // '=' starts an EQUAL condition only when no operator such as '^' has begun one,
                // so '^=' keeps BEGIN.
                if (current == '=') {
                    if (openAttrMark == null) {
                        openAttrMark = new AttributeCondition();
                        openAttrMark.attrName = this.substringTrimmed(tokenStart, pos);
                        openAttrMark.op = AttributeCondition.EQUAL;
                    }
                } else if (current == '"' || current == '\'') {
                    markEnd();
                    isInVal = true;
                } else if (current == '|') {
                    // Each operator character starts a condition named by the text since the last
                    // mark: '|' ORVALUE, '*' CONTAIN, '^' BEGIN, '$' END, '~' VALUEHEAD.
                    openAttrMark = new AttributeCondition();
                    openAttrMark.attrName = this.substringTrimmed(tokenStart, pos);
                    openAttrMark.op = AttributeCondition.ORVALUE;
                } else if (current == '*') {
                    openAttrMark = new AttributeCondition();
                    openAttrMark.attrName = this.substringTrimmed(tokenStart, pos);
                    openAttrMark.op = AttributeCondition.CONTAIN;
                } else if (current == '^') {
                    openAttrMark = new AttributeCondition();
                    openAttrMark.attrName = this.substringTrimmed(tokenStart, pos);
                    openAttrMark.op = AttributeCondition.BEGIN;
                } else if (current == '$'){
                	openAttrMark = new AttributeCondition();
                    openAttrMark.attrName = this.substringTrimmed(tokenStart, pos);
                    openAttrMark.op = AttributeCondition.END;
                } else if (current == '~'){
                	openAttrMark = new AttributeCondition();
                    openAttrMark.attrName = this.substringTrimmed(tokenStart, pos);
                    openAttrMark.op = AttributeCondition.VALUEHEAD;
                }else if (current == '[') {
                    markEnd();
                } else if (current == ']') {
                    // A bare name like '[right]' becomes an ANY condition; after a quoted value
                    // tokenStart already sits on ']', the text is empty and nothing is added.
                    if (tokenStart != pos + 1) {
                        String na = this.substringTrimmed(tokenStart, pos);
                        if (isNotEmpty(na)) {
                            openAttrMark = new AttributeCondition();
                            openAttrMark.attrName = na; //attrName
                            openAttrMark.attrValue = na; //attrValue
                            cssRule.addCondition(openAttrMark);
                            openAttrMark = null;
                        }
                    }
                } else if (current == '{') {
                    break;
                }
            }
        }
        this.markEnd();
        parseDeclarations(cssRule);
        // Attribute rules go to the attribute store, not the tag store.
        addEntry(classRules, classKeys, key, cssRule);
    }

    //#id {}  .title{}
    void parseWith( int type) throws CssParseException {
        // Called at '#' or '.'; the text before the marker becomes the qualifier and the text
        // after it, up to '{', the key. Example: 'div.title{' registers key 'title' with text
        // 'div', while '.title{' leaves text empty.
        String beforeTerm= this.substringTrimmed(tokenStart, pos);
        this.markEnd(); //tokenstart=pos+1
        // The loop stops at '{' or at the end of input.
        while (!atEnd() && current != '{') {
            advance();
        }
        String key = this.substringTrimmed(tokenStart, pos);
        CssRule cssRule = new CssRule(key, type);
        //前一个term值记录，例如[href="http://***"].btn1
        cssRule.text = beforeTerm;
        parseDeclarations(cssRule);
        register(key, cssRule);
    }

    //记录各分隔符位置，逐段生成规则
    void parseCombinator(int type, char separator) throws CssParseException {
        // Called at the first separator with tokenStart at the selector start; records every
        // separator and the '{', then parses the block once.
        pushStart(pos);
        while (true && !atEnd()) {
            advance();
            if (current == separator) {
                pushStart(pos);
            }
            if (current == '{') { //如果换到{表示到达底部
                pushStart(pos);
                break;
            }
        }

        int start = tokenStart;
        // lastTerm only names the template rule; substringTrimmed also moves tokenStart, which is
        // why start was saved.
        String lastTerm = this.substringTrimmed(tokenStart, tokenStarts[0]);

        markEnd();
        CssRule cssRule = new CssRule(lastTerm, type);
        parseDeclarations(cssRule);
        int end = tokenStart;

        // Rewinds to cut each term between recorded positions. Example: 'h1, h2{' records [2, 6]
        // and yields h1 and h2.
        tokenStart = start; //取回start
        ArrayList tmp = null;
        ArrayList[] pd = null;
        for (int i = 0; i < tokenCount; i++) {
            String term = this.substringTrimmed(tokenStart, tokenStarts[i]);

            if (isNotEmpty(term)) { //Category:AA Category:DD
                CssRule myCssRule = new CssRule(cssRule, term);
                // Comma lists register each term with its own copy of the declarations; SEPARATOR
                // equals SELECTTYPE, so these copies match any node.
                if (type == CssRule.SEPARATOR) {
                    register(term, myCssRule);
                } else {
                    // Only the last term is the target; earlier terms were appended to the
                    // template's path first, so the target's copy carries them, e.g. 'div p'
                    // stores p with path [div].
                    if (i == tokenCount - 1) { //last element found
                        if (type == CssRule.DESCENDANTTYPE) {
                            tmp = this.descendantRules;
                        } else if (type == CssRule.ADJACENTTYPE) {
                            tmp = this.adjacentRules;
                        }else if (type == CssRule.CHILDTYPE) {
                            tmp = this.childRules;
                        }
                        // The term is added to every bucket lacking it; pd keeps only the last
                        // bucket's outcome.
                        int size = tmp.size();
                        //加入所有尚未包含该key的分组
                        for (int j = 0; j < size; j++) {
                            pd = (ArrayList[])tmp.get(j);
                            if (this.isListed(pd, term)) {
                                pd = null;
                            } else {
                                this.addEntry(pd[0], pd[1], term, myCssRule);
                            }
                        }
                        // A new bucket is made when none exist or the last one already listed the
                        // term, so a second 'span p' lands in a bucket of its own.
                        if (pd == null) {
                            ArrayList[] newPd = new ArrayList[2];
                            newPd[0] = new ArrayList();
                            newPd[1] = new ArrayList();
                            this.addEntry(newPd[0], newPd[1], term, myCssRule);
                            tmp.add(newPd);
                            pd = null;
                        }
                    } else {
                        cssRule.addPathSegment(term); //注意CssRule源和各自target的区分
                    }
                }
            }
            tokenStarts[i] = 0;
        }
        // Resumes after the block with the recorded positions cleared.
        tokenStart = end;
        tokenCount = 0;
    }

    void parseDeclarations(CssRule cssRule) throws CssParseException {
        // Reads name: value pairs into cssRule until '}', end of input, or a stray '{'.
        if (current != '{') { //Next char should be '{'
            throw new CssParseException(cssRule.name + " begin expect with '{' ");
        }
        StringBuffer buff = new StringBuffer();
        StringBuffer valuebuff = new StringBuffer();
        boolean isinValue = false;
        int startPos = 0;
        while (!atEnd()) {
            this.advance();
            // Only a ':' outside a value closes the name; later colons, as in a URL, stay in the
            // value.
            if ((current == ':' && !isinValue)) {
                buff.delete(0, buff.length());
                lastName = this.substringTrimmed(tokenStart, pos);
                isinValue = true;
                startPos = pos + 1;//跳过:
            } else if (current == '(') {
                // 'background: url(a.png);' sets background-url to a.png at ')' and background to
                // url(a.png) at ';', since tokenStart still sits after the ':'.
                buff.append(lastName).append('-').append(source.substring(startPos, pos).trim());
                startPos = pos + 1;
            } else if (current == ')') {
                valuebuff.append(source.substring(startPos, pos).trim());
                startPos = pos + 1;
                cssRule.setProperty(buff.toString(), valuebuff.toString());
                buff.delete(0, buff.length());
                valuebuff.delete(0, valuebuff.length());
            } else if (current == ';' || (isNewline() && this.tokenStart < pos)) {
                // A line break also ends a declaration once text has built up; setProperty ignores
                // the call while no name is pending.
                lastValue = this.substringTrimmed(tokenStart, pos);
                cssRule.setProperty(lastName, lastValue);
                lastName = null;
                lastValue = null;
                isinValue = false;
            } else if (current == '}') {
                lastValue = this.substringTrimmed(tokenStart, pos);
                if (isNotEmpty(lastValue) && isNotEmpty(lastName)) {
                    cssRule.setProperty(lastName, lastValue);
                }
                break;
            } else if (current == '{') { //新一轮的{ 表示遇到，最后一个名称，{遇到名称下边
                // A '{' before '}' means the block was left open: the value is cut at the first
                // space after tokenStart, and pos moves back to that space so scanning resumes
                // after it.
                int ts = source.indexOf(' ', tokenStart);
                if (ts < pos) {
                    lastValue = this.substringTrimmed(tokenStart, ts);
                    if (isNotEmpty(lastValue) && isNotEmpty(lastName)) {
                        cssRule.setProperty(lastName, lastValue);
                    }
                }
                pos = Math.min(pos, ts);
                markEnd();
                break;
            }
        }
        // Stores a name still pending at end of input, as in an inline style without a trailing
        // ';'.
        if (lastName != null && pos >= tokenStart) { //属性和值全部指定,节点修复
            lastValue = this.substringTrimmed(tokenStart, pos);
            cssRule.setProperty(lastName, lastValue);
            lastName = null;
            lastValue = null;
        }
    }

    void pushStart(int i) {
        // Doubles capacity when full, so 5 slots become 10.
        if (tokenCount >= tokenStarts.length) {
            int[] tmp = new int[tokenStarts.length << 1];
            System.arraycopy(tokenStarts, 0, tmp, 0, tokenStarts.length);
            tokenStarts = tmp;
        }
        tokenStarts[tokenCount++] = i;
    }
}
