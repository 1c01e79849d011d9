/*
 * SAX content handler that collects the text of six known elements (result, member_id, name, org,
 * is_special, score) into a string map keyed by element name. startElement raises the flag of a
 * matching element and endElement lowers it. characters appends text to the entry of the first
 * raised flag, checked in a fixed order. The map is made once per handler and filled during one
 * parse, so callers create a new handler per reply and read getData after parse returns.
 */
package com.galrira.knowledgefair2016;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginHandler extends DefaultHandler
{
	/**
	 * Each flag is true only between the start and end tags of its element. Elements with other
	 * names leave all flags unchanged.
	 */
	private boolean result;
	private boolean member_id;
	private boolean name;
	private boolean org;
	private boolean is_special;
	private boolean score;

	private Map<String, String> r;

	public LoginHandler()
	{
		super();
		r = new HashMap<String, String>();
	}

	/**
	 * Returns the handler's own map, not a copy.
	 */
	public Map<String, String> getData()
	{
		return r;
	}

	public void endDocument() throws SAXException
	{
	}

	/**
	 * Matches on localName alone, so an element with one of these names counts wherever it sits in
	 * the document.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("result"))
		{
			result = true;
		}
		else if (localName.equals("member_id"))
		{
			member_id = true;
		}
		else if (localName.equals("name"))
		{
			name = true;
		}
		else if (localName.equals("org"))
		{
			org = true;
		}
		else if (localName.equals("is_special"))
		{
			is_special = true;
		}
		else if (localName.equals("score"))
		{
			score = true;
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equals("result"))
		{
			result = false;
		}
		else if (localName.equals("member_id"))
		{
			member_id = false;
		}
		else if (localName.equals("name"))
		{
			name = false;
		}
		else if (localName.equals("org"))
		{
			org = false;
		}
		else if (localName.equals("is_special"))
		{
			is_special = false;
		}
		else if (localName.equals("score"))
		{
			score = false;
		}

	}

	/**
	 * A parser may deliver one element's text in several calls, so text is appended to any
	 * existing entry. For example, "12" then "3" gives "123". A repeated element also
	 * concatenates: two name elements with "A" and "B" give "AB". When nested known elements raise
	 * two flags, the earlier flag in this chain receives the text.
	 */
	public void characters(char ch[], int start, int length)
	{
		if (result)
		{
			String c = "";
			if (r.containsKey("result"))
			{
				c = r.get("result");
			}

			c += new String(ch, start, length);
			r.put("result", c);
		}
		else if (member_id)
		{
			String c = "";
			if (r.containsKey("member_id"))
			{
				c = r.get("member_id");
			}

			c += new String(ch, start, length);
			r.put("member_id", c);
		}
		else if (name)
		{
			String c = "";
			if (r.containsKey("name"))
			{
				c = r.get("name");
			}

			c += new String(ch, start, length);
			r.put("name", c);
		}
		else if (org)
		{
			String c = "";
			if (r.containsKey("org"))
			{
				c = r.get("org");
			}

			c += new String(ch, start, length);
			r.put("org", c);
		}
		else if (is_special)
		{
			String c = "";
			if (r.containsKey("is_special"))
			{
				c = r.get("is_special");
			}

			c += new String(ch, start, length);
			r.put("is_special", c);
		}
		else if (score)
		{
			String c = "";
			if (r.containsKey("score"))
			{
				c = r.get("score");
			}

			c += new String(ch, start, length);
			r.put("score", c);
		}
	}

}
