/*
 * Downloads an RSS document from a URL and builds an RssFeed from it with SAX callbacks. Call
 * parse() once, then getFeed(); the feed is created only when a channel element is seen, so
 * getFeed returns null if the download or parse failed before that point. Element text is gathered
 * in a shared buffer by characters and consumed and cleared by endElement. The item field holds
 * the entry currently open, so title, link, description and date tags are routed either to it or
 * to the channel.
 */
package com.telnovio.infofutbol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.EncodingUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RssParser extends DefaultHandler {
    
    // Variables
    private RssFeed rssFeed;
    /**
     * The item currently being filled; set when an item element opens and cleared when it closes.
     */
    private FeedItem item;
    private String urlString;
    /**
     * Character data seen since the last cleared end element; trimmed when read because it also
     * collects the whitespace between tags.
     */
    private StringBuilder text;
    
    // Constructor
    public RssParser(String argUrlString) {
        this.urlString = argUrlString;
        this.text = new StringBuilder();
    }
    
    // Parse RSS
    public void parse() {
        InputStream urlInputStream = null;
        try {
            URL url = new URL(urlString);
            // Any failure from here on, network or XML, is printed and swallowed, so callers see
            // it only as a null or partly filled feed.
            urlInputStream = url.openConnection().getInputStream();
            
	           
	            SAXParserFactory spf = SAXParserFactory.newInstance();
	            
	            if (spf != null) {
	                // localName is only filled in when the parser is namespace aware
	                spf.setNamespaceAware(true);
	                // Create SAX parser
	                SAXParser sp = spf.newSAXParser();
	                // Parse XML
	                XMLReader xr = sp.getXMLReader();
	                // Do not resolve external entities from the remote feed
	                try {
	                    // Both features are set inside one try that ignores errors, so a reader
	                    // that rejects them still goes on to parse; if the first throws, the
	                    // second is not attempted.
	                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                } catch (Exception e) { }
	                // The parser itself is the content handler, so startElement, endElement and
	                // characters below fill rssFeed during the parse call.
	                xr.setContentHandler(this);
	                InputSource is = new InputSource(urlInputStream);
	                xr.parse(is);
	            }
	            
	        
        } catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        } finally {
            if (urlInputStream != null) {
                try {
                    urlInputStream.close();
                } catch (Exception e) { }
            }
        }
    }
    
    
    private InputSource TransformEncoder(InputSource is, String stringToReplace, String encode)
	{
		InputSource  itemp = null;
		
		InputStream in  = is.getByteStream();
		
		byte[]  buffer = new byte[5096];
		String theString = "";
		//读取数据
		try 
		{
			for (int n; (n = in.read(buffer, 0, buffer.length)) > 0; ) {
			    String s = EncodingUtils.getString(buffer, 0, n,"gb2312");
			    theString+=s;
			    
			}
			theString = theString.replaceFirst(stringToReplace,encode);
			int rssStartLength = theString.lastIndexOf(">");
			theString = theString.substring(0,rssStartLength+1);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			buffer = theString.getBytes("UTF-8");
			out.write(buffer);  
			ByteArrayInputStream  bin= new ByteArrayInputStream(out.toByteArray());
			
			itemp = new InputSource(bin);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return itemp;
	}
    
    // Accessor
    public RssFeed getFeed() {
        return this.rssFeed;
    }
    
    // Start element
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Names are compared case-insensitively on the local name, which the namespace-aware
        // setting fills in.
        if (localName.equalsIgnoreCase("channel")) {
            this.rssFeed = new RssFeed();
        } else if (localName.equalsIgnoreCase("item") && this.rssFeed != null) {
            // Only reached once a channel exists, so item elements before any channel are ignored.
            this.item = new FeedItem();
            item.setMediaList(new ArrayList<MediaContent>());
            this.rssFeed.addItem(this.item);
        } else if (qName.equalsIgnoreCase("media:content")) {
            // media:content is matched on the qualified name, so it matches only when the feed
            // uses that prefix; each such element adds one entry carrying its url attribute to the
            // current item.
            if (item != null)
                item.getMediaList().add(new MediaContent(attributes.getValue("url"), null));
        } else if (localName.equalsIgnoreCase("enclosure")) {
            // An enclosure's url becomes the item's image; a later enclosure in the same item
            // replaces it.
            if (item != null)
            item.setImagen(attributes.getValue("url"));
        }
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        
        // Until a channel exists nothing is routed and the buffer is not cleared, so text seen
        // before the channel stays in it until the first end tag after the channel opens.
        if (this.rssFeed != null) {
            if (localName.equalsIgnoreCase("item")) {
                this.item = null;
            } else if (localName.equalsIgnoreCase("title")) {
                // Only the first title inside an item is kept for it; a second title, or any title
                // outside an item, overwrites the channel title. For example, an item with two
                // title elements takes the first as its own title and sets the feed title from the
                // second.
                if (this.item != null && this.item.getTitle() == null)
                    this.item.setTitle(this.text.toString().trim());
                else
                    this.rssFeed.title = this.text.toString().trim();
            } else if (localName.equalsIgnoreCase("link")) {
                if (this.item != null)
                    this.item.setLink(this.text.toString().trim());
                else
                    this.rssFeed.link = this.text.toString().trim();
            } else if (localName.equalsIgnoreCase("description")) {
                if (this.item != null)
                    this.item.setDescription(this.text.toString().trim());
                else
                    this.rssFeed.description = this.text.toString().trim();
            } else if (localName.equalsIgnoreCase("pubDate")) {
                if (item != null)
                    item.setPubDate(this.text.toString().trim());
            }

        
    
            // Cleared after every end element, so each tag sees only the text since the previous
            // closing tag.
            this.text.setLength(0);
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one text node in several chunks, so chunks are appended rather than
        // assigned.
        this.text.append(ch, start, length);
    }
    
    public static class RssFeed {
        // Variables
        public String title;
        public String link;
        public String description;
        private LinkedList<FeedItem> items;
        
        private  HashMap<String, List<FeedItem>> category;
        
        public void addItem(FeedItem item) {
            // The list is created on the first added item, so getItems returns null for a feed
            // with no items.
            if (this.items == null)
                this.items = new LinkedList<FeedItem>();
            this.items.add(item);
            
        }
        
        public void addItem(String category, FeedItem item) {
            if (this.category == null){
             this.category = new HashMap<String, List<FeedItem>>();
            }
            // Groups items by category key, creating a list the first time a key is seen; a null
            // key is accepted by HashMap as a group of its own.
            if(! this.category.containsKey(category)){
             this.category.put(category, new LinkedList<FeedItem>());
            }
            this.category.get(category).add(item);
        }
        
        public List<FeedItem> getItems() {
            return this.items;
        }
        
        public void setItems(List<FeedItem> items) {
            // Only a LinkedList is accepted; any other List type throws ClassCastException here.
            this.items = (LinkedList<FeedItem>) items;
        }
        
        public HashMap<String, List<FeedItem>> getCategory() {
            return category;
        }

        public void setCategory(HashMap<String, List<FeedItem>> category) {
            this.category = category;
        }

        
    }
}
