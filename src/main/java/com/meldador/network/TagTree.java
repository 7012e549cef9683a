/*
 * Parses a compact binary reply into a tree of tagged nodes and lets callers look up children by
 * tag. As parse reads the format, a nul-terminated header is skipped first. After it, each byte
 * from 1 to 127 starts a leaf whose nul-terminated text follows. Any other nonzero byte, which is
 * negative as a Java byte, opens a branch whose children run until a nul byte. A nul at the top
 * level ends the data. Callers walk the result with findChild and read leaf text with getValue or
 * getIntValue.
 */
package com.meldador.network;

import com.meldador.util.NodeList;

public final class TagTree {
	private int tag;
	private String value;
	private NodeList children;
	
    /**
     * Leaves are built with isParent false and keep children null; only branches and the root get
     * a list. Branch tag bytes are negative, so they read back as 128 to 255: byte 0x80 becomes
     * tag 128.
     */
    private TagTree(byte tag, boolean isParent) {
    	// store the tag as an unsigned byte
        this.tag = (tag < 0) ? tag + 256 : tag;
        if (isParent)
            this.children = new NodeList();
    }
    
    public final String getValue() {
    	return (value);
    }
    
    public final int getIntValue() {
    	// Returns -1 for a missing or empty value; other non-numeric text makes Integer.parseInt
    	// throw NumberFormatException.
    	return (value == null || value.length() == 0) ? -1 : Integer.parseInt(value);
    }
    
    /**
     * Passing the child returned last time continues the search after it. A loop of findChild(tag,
     * previous) therefore visits every child with that tag in order, as LeaderboardStatsHandler
     * does.
     */
    public final TagTree findChild(int tag, TagTree last) {
    	int start = 0;
    	// Resume after last; if last is not a child, nothing is found
    	if (last != null) {
			for (; start < children.size(); ++start) {
				if (children.get(start) == last) {
					++start;
					break;
				}
			}
    	}
		
		for (int i = start; i < children.size(); ++i) {
			if (((TagTree)children.get(i)).tag == tag)
				return (TagTree)children.get(i);
		}
		return (null);
    }
    
    public final String toString() {
    	return (dump(new StringBuffer(), this, 0).toString());
    }
    
    /**
     * Each child prints its tag, indented one tab per depth level. A branch with children recurses
     * one level deeper; a leaf or an empty branch prints its value instead.
     */
    private static StringBuffer dump(StringBuffer sb, 
            TagTree node, 
            int numTabs) {
    	TagTree[] children = new TagTree[node.children.size()];
    	System.arraycopy(node.children.items, 0, children, 0, node.children.size());
    	
    	StringBuffer tabs = new StringBuffer();
    	for (int i = 0; i < numTabs; ++i)
    		tabs.append("\t");
    	String tabString = tabs.toString();
    	
    	for (int i = 0; i < children.length; ++i) {
    		int numChildren = (children[i].children == null) ? 0 : children[i].children.size();
    		sb.append(tabString)
    		    .append(" tag=").append(children[i].tag);

    		if (numChildren > 0) {
    			sb.append("\n");
    			dump(sb, children[i], numTabs + 1);
    		} else {
    			sb.append(" value=")
    			    .append(children[i].value).append("\n");
    		}
    	}
    	return (sb);
    }
    
    private static final int findNulTerminator(byte[] data, int start) {
    	int end = start;
    	while (data[end] != 0 && end < data.length)
    		++end;
    	return (end);
    }

    public static final TagTree parse(byte[] data) {
    	try {
    		TagTree node = new TagTree((byte)0, true);
    		// Skip the leading nul-terminated header
    		int index = findNulTerminator(data, 0) + 1;

    		// Each helper returns the index of the nul that ended its element, so + 1 steps past
    		// it.
    		while (index < data.length) {
    			if (data[index] == 0)
    				return (node);
    			if (data[index] > 0 && data[index] <= 127)
    			    index = parseLeaf(node, data, index) + 1;
    			else
    			    index = parseBranch(node, data, index) + 1;
    		}
    		return (node);
    	} catch (Exception err) {
    		// Any exception during parsing, such as an index past the end, is replaced by one
    		// whose message carries the raw data as text.
    		throw rethrowUnchecked(new Exception("Data not properly formatted!\nRaw Data:\n" + new String(data)));
    	}
    }

    private static final int parseLeaf(TagTree parent, byte[] data, int index) {
    	int tagIndex = index++;
    	int start = index;
    	index = findNulTerminator(data, index);
    	// Copy the bytes between start and the nul terminator
    	byte[] vdata = new byte[index - start];
    	System.arraycopy(data, start, vdata, 0, index - start);
    	TagTree leaf = new TagTree(data[tagIndex], false);
    	leaf.value = new String(vdata);
    	parent.children.add(leaf);
    	return (index);
    }

    /**
     * Returns the index of the nul that closes this branch, or data.length if the data runs out
     * first. After each child, the loop steps past that child's terminator.
     */
    private static final int parseBranch(TagTree parent, byte[] data, int index) {
    	TagTree branch = new TagTree(data[index], true);
    	parent.children.add(branch);
    	++index;

    	while (index < data.length) {
    		if (data[index] == 0) {
    			return (index);
    		}
    		if (data[index] > 0 && data[index] <= 127)
    		    index = parseLeaf(branch, data, index);
    		else
    		    index = parseBranch(branch, data, index);
    		++index;
    	}
    	return (data.length);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    	// Generic erasure makes this cast unchecked at run time, so the exception is thrown as it
    	// is. The declared RuntimeException return type only lets callers write throw
    	// rethrowUnchecked(...).
    	throw (T) thrown;
    }
}
