/*
 * Turns a string with simple inline markup into a flat, ordered list of styled words for display.
 * One shared parser holds a static map from tag characters (i, b, u in either case) to style keys.
 * parse first normalises line breaks and non-breaking spaces, then builds a tree of nodes. Each
 * node's constructor parses its own text recursively and appends items to one shared list, so the
 * list follows the order of the text. Each item records the style keys of every enclosing node,
 * innermost first, ending with the root's none key. Tags are located by nextTagStart, nextTagEnd
 * and trimTag, which the nodes call on the outer parser instance.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.micro.MicroUtils;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Obtain the instance through getParser; the private constructor fills the shared tag map only on
 * first creation.
 */
public class MicroRichTextParser 
{

    // key values for Tags, this can be modified within the system
    public static String TAG_KEY_ITALIC     ="italic";
    public static String TAG_KEY_BOLD       ="bold";
    public static String TAG_KEY_UNDERLINE  ="underline";
    public static String TAG_KEY_RETURN     ="return";
    /**
     * Key given to the root node, so the tag list of every item ends with it, including plain text
     * that sits outside any tag.
     */
    public static String TAG_KEY_NONE       ="none";    
    
    private static MicroRichTextParser m_parser;
    
    /**
     * Maps lower- and upper-case tag characters to the same key. It stores the key strings present
     * when the first parser is built, so reassigning a TAG_KEY field afterwards does not change
     * what parse reports.
     */
    private static Hashtable m_tagMap;

    
    
    // Singleton Behavior
    private MicroRichTextParser()
    {     
        if(m_tagMap == null)
        {
            m_tagMap = new Hashtable();
            
            m_tagMap.put( new Character('i'),TAG_KEY_ITALIC);
            m_tagMap.put( new Character('b'),TAG_KEY_BOLD);
            m_tagMap.put( new Character('u'),TAG_KEY_UNDERLINE);
    
            m_tagMap.put( new Character('I'),TAG_KEY_ITALIC);
            m_tagMap.put( new Character('B'),TAG_KEY_BOLD);
            m_tagMap.put( new Character('U'),TAG_KEY_UNDERLINE);
        }
    }
    
    // Singleton Behavior
    public static MicroRichTextParser getParser()
    {
        // Created lazily on first call; later calls return the same instance and therefore use the
        // same tag map.
        if(m_parser == null)
        {
            m_parser    =   new MicroRichTextParser();  
        }
		return m_parser;
    }
    
    /**
     * Returns the live shared map, so changes made through it affect all later parsing.
     */
    public Hashtable getTagMap()
    {
    	return m_tagMap;
    }
        
    // Splits the text into a flat list of RichTextItems, each carrying its enclosing tags
    public Vector parse(String raw_text)
    {
        // Stays empty for null or empty input.
        Vector textContents             = new Vector();
 
        if(raw_text != null)
        {
	        // Line breaks become '\n' so the tokenizer can emit them as their own items. Only
	        // "<br>" and "<BR>" are replaced, and "&nbsp" is matched without a trailing ';', so
	        // any ';' after it stays in the text.
	        raw_text =  MicroUtils.replace(raw_text,"<br>","\n");
	        raw_text =  MicroUtils.replace(raw_text,"<BR>","\n");
	        raw_text =  MicroUtils.replace(raw_text,"&nbsp"," ");
	        if(raw_text.length() > 0)
	        {
	            // The node's constructor parses immediately and appends every item to
	            // textContents, so the node itself is not kept.
	            new RichTextNode(raw_text, TAG_KEY_NONE, null, textContents); 
	        	// Once the constructor returns, nothing references the node tree; System.gc() asks
	        	// the VM to reclaim it right away.
	        	System.gc();
	        }
        }
        return textContents;
        
    }

    
    
    //======================= Tag Start ======================
    private int nextTagStart(String text, int pos)
    {
        // a tag start is a '<' followed by a tag key and a '>'
        boolean foundLength             = false;
        int nextStartTag                = text.indexOf('<', pos);
        
        // Each candidate '<' is rejected unless a tag character from the map and a '>' follow it.
        // For example, in "a<x<b>" the '<' at 1 fails on 'x', the search resumes and succeeds at
        // 3. Returns -1 when no opening tag remains.
        while((nextStartTag>=0)&&(!foundLength))
        {
            // Both following characters must exist, so a '<' in the last two positions can never
            // start a tag.
            if(nextStartTag+2 < text.length())
            {
                
                
                // check if following character is a key value, if not just dump a '<'
                if((m_tagMap.get(new Character(text.charAt(nextStartTag+1))) != null))
                {
                    if(text.charAt(nextStartTag+2)  == '>')
                    {
                        foundLength    = true;
                    }
                    else
                    {
                        foundLength    = false;
                    }
                }
                else
                {
                    foundLength    = false;
                }
            }
            else
            {
                foundLength    = false;
            }
            if(!foundLength)
            {
                nextStartTag            = text.indexOf('<', nextStartTag+1);
            }
        }
        return nextStartTag;
    }
    
    //======================= Tag End ======================
    private int nextTagEnd(String text, int pos, char tagChar)
    {
        boolean foundLength             = false;
        // Only a closing tag with exactly tagChar counts, so its case must match the opener: '<B>'
        // is closed by '</B>' but not by '</b>'. Returns -1 if none is found.
        int nextEndTag                 = text.indexOf('<', pos);
        
        while((nextEndTag>=0)&&(!foundLength))
        {
            // The '</x>' form needs four characters, hence nextEndTag+3 must lie inside the
            // string.
            if((nextEndTag+3 < text.length())&&(text.charAt(nextEndTag+1)  == '/')&&(text.charAt(nextEndTag+2)  == tagChar)&&(text.charAt(nextEndTag+3)  == '>'))
            {
                foundLength    = true;
            }
            else
            {
                foundLength    = false;
            }
            if(!foundLength)
            {
                nextEndTag  = text.indexOf('<', nextEndTag+1);
            }
        }
        return nextEndTag;
    }
    
    
    // ====================== trimTag =====================
    private String trimTag(String fullText)
    {
        // Segments after a closed child begin at that child's closing tag, so the four characters
        // '</x>' are dropped here. Text that does not start with a known closing tag is returned
        // unchanged.
        String trimmedText  = fullText;
        if(fullText.length() > 3)
        {
            // a closing tag is '</' followed by a tag key and a '>'
            if((fullText.charAt(0)  == '<')&&(fullText.charAt(1)  == '/')&&(fullText.charAt(3)  == '>'))
            {
                if(m_tagMap.containsKey(new Character(fullText.charAt(2))))
                {
                    // remove this portion of the substring
                    if(trimmedText.length() <= 4)
                    {
                        trimmedText    =   "";
                    }
                    else
                    {
                        trimmedText =  trimmedText.substring(4);
                    }
                }
            }
        }
        return trimmedText;
    }
    
    
    // ====================== RichTextItem =====================
    public class RichTextItem
    {
        private String  m_content;
        private Vector  m_tags;
        
        /**
         * Walks parent links from the owning node up to the root, so tags are listed innermost
         * first: for "<b><i>x</i></b>" the item x gets italic, bold, none.
         */
        public RichTextItem(String content, RichTextNode textObject)
        {
            m_content       = content;
            
            m_tags          =  new Vector();            
            
            RichTextNode currentObject  = textObject;
            
            while(currentObject != null)
            {
                m_tags.addElement(currentObject.getTag());
                currentObject = currentObject.getParent();
            }
            
        }
        public Vector getTags()
        {
            return m_tags;
        }
        public String getContent()
        {
            return m_content;
        }
    }
   
    
    // ====================== RichTextNode =====================
    private class RichTextNode
    {
        private String          m_tag           = "";
        private String          m_fullText      = "";
        private Vector          m_children;
        private RichTextNode    m_parent;
        /**
         * The list shared by every node of one parse call; it receives items in text order.
         */
        private Vector          m_contentList;
        
        // =========================== Constructor ===================
        private RichTextNode(String text, String tag, RichTextNode parent, Vector contentList)
        {
            m_fullText  = text;
            m_children  =   new Vector();
            m_tag       = tag;
            m_parent    = parent;
            m_contentList = contentList;
            // Parsing runs inside the constructor, so a child's items are appended before the
            // parent continues past the child's closing tag.
            parse();
        }
        
        
        // ======================= Parser ===================
        private void parse()
        {
            // tagEnd marks where the current plain segment begins: 0 at first, then the index of
            // the last child's closing tag, whose four characters trimTag removes.
            int tagStart            = nextTagStart(m_fullText, 0);
            int tagEnd              = 0; 
            
            while(tagStart >= 0)
            {
                // Equal only when a tag opens right at the segment start, which leaves no text in
                // between.
                if(tagEnd != tagStart)
                {
                    String trimmedTextToAdd =   trimTag(m_fullText.substring(tagEnd,tagStart));
                    if(trimmedTextToAdd.length() > 0)
                    {
                        // we need to break down the string even further before we go adding it
                        String[] tokens = tokenzingIncludeDelimiter(trimmedTextToAdd, '\n', ' ');
                        for(int i = 0; i< tokens.length; i++)
                        {
                           String token = tokens[i];
                            
                           if(token.length() > 0)
                           {
                               m_contentList.addElement(new RichTextItem(token, this));
                           }
                        }
                    }
                }
                // nextTagStart guarantees tagStart+2 is in range, so the tag character can be
                // read; the search for the closer starts just after the '<'.
                tagEnd  = nextTagEnd(m_fullText, tagStart+1, m_fullText.charAt(tagStart+1));
                
                if(tagEnd >= 0)
                {
                    // The child gets the text between '<x>' and '</x>' plus the style key for x.
                    // For "a<b>x y</b>z", tagStart is 1 and tagEnd is 7, so the child gets "x y"
                    // with bold.
                    m_children.addElement(new RichTextNode(m_fullText.substring(tagStart+3,tagEnd),(String) m_tagMap.get(new Character(m_fullText.charAt(tagStart+1))), this, m_contentList));
                    // Continues after the child's closing tag; the text in between is picked up on
                    // the next iteration or after the loop.
                    tagStart    = nextTagStart(m_fullText, tagEnd+1);
                }
                else
                {
                    // we are going to display the remains of the data
                    m_contentList.addElement(new RichTextItem(m_fullText.substring(tagStart,m_fullText.length()), this));
                    // Leaving tagEnd at -1 makes the check below skip the trailing text, which was
                    // just added whole.
                    tagStart    = -1; 
                }
                                
            }   
            // Covers text after the last child, or the whole text when there was no tag. For
            // "a<b>x y</b>z" this gives "</b>z", trimmed to "z" and tagged none.
            if(tagEnd != -1)
            {
                String trimmedTextToAdd =   trimTag(m_fullText.substring(tagEnd,m_fullText.length()));
                if(trimmedTextToAdd.length() > 0)
                {
                    // we need to break down the string even further before we go adding it
                    String[] tokens = tokenzingIncludeDelimiter(trimmedTextToAdd, '\n', ' ');
                    for(int i = 0; i< tokens.length; i++)
                    {
                       String token = tokens[i];
                        
                       if(token.length() > 0)
                       {
                           m_contentList.addElement(new RichTextItem(token, this));
                       }
                    }
                }
            }         
        }

        /**
         * Splits on both delimiters and keeps each delimiter as its own token, e.g. "a b\n" gives
         * a, space, b, newline. Two delimiters in a row yield an empty token between them, which
         * the callers skip.
         */
        private String[] tokenzingIncludeDelimiter(String text, char delimiter, char subdelimiter)
        {
            Vector output   = new Vector();
            int tokenStart  = 0;
            
            for(int i = 0; i< text.length(); i++)
            {
                if(text.charAt(i)== delimiter)
                {
                    // At index 0 there is no preceding text; otherwise the text since tokenStart
                    // is emitted, possibly empty.
                    if(i != 0)
                    {
                        output.addElement(text.substring(tokenStart,i));
                    }
                    output.addElement(""+delimiter);
                    tokenStart  =   i+1;
                }
                else
                {
                    if(text.charAt(i)== subdelimiter)
                    {
                        if(i != 0)
                        {
                            output.addElement(text.substring(tokenStart,i));
                        }
                        output.addElement(""+subdelimiter);
                        tokenStart  =   i+1;
                    }

                }
            }
            // Text after the last delimiter becomes the final token.
            if(tokenStart < text.length())
            {
                output.addElement(text.substring(tokenStart,text.length()));
            }
            
            // convert back to string
            String[] stringArray = new String[output.size()];
            for(int i = 0; i< stringArray.length; i++)
            {
               stringArray[i] = (String) output.elementAt(i);
            }
            
            return stringArray;
        }
        public RichTextNode getParent()
        {
            return m_parent;
        }

        public String getTag()
        {
            return m_tag;
        }
        
        public Vector getChildren()
        {
            return m_children;
        }
    }
}
