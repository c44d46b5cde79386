/*
 * Turns a parental rating XML stream into a map from content type to its ratings. SAX delivers
 * elements in document order. The handler keeps the contentType and systemType currently open, so
 * each systemType is attached to the enclosing contentType, and each rating is filed by age under
 * the enclosing systemType. Once parsing finishes, a second pass collects every age in use into
 * each content type's sorted age set. All data comes from attributes, and text content is ignored.
 */
package tv.tz.client.persistance.parentalcontrol;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.persistance.parentalcontrol.model.ContentTypeRatings;
import tv.tz.client.persistance.parentalcontrol.model.RatingModel;
import tv.tz.client.persistance.parentalcontrol.model.SystemTypeRatings;

public class ParentControlXMlParser {
    public Map<ContentTypeEnum, ContentTypeRatings> parseFile(InputStream is) throws Exception {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // do not resolve external entities or DTDs
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    SAXParser saxParser = factory.newSAXParser();
    // A later contentType element with the same name replaces the earlier entry in this map.
    Map<ContentTypeEnum, ContentTypeRatings> ratings=new HashMap<>();
    DefaultHandler handler = new DefaultHandler() {
        // These hold the open elements for nesting. They are reset in endElement, so the parser
        // relies on systemType sitting inside contentType and rating sitting inside systemType.
        ContentTypeRatings currentContentType=null;
        SystemTypeRatings currentSystemTypeRatings=null;
        @Override
        public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {
                if (qName.equals("contentType")) {
                    // valueOf needs an exact constant name. An unknown or missing name throws, and
                    // the exception stops the parse.
                    ContentTypeEnum contentType= ContentTypeEnum.valueOf(attributes.getValue("name"));
                    currentContentType=new ContentTypeRatings(contentType);
                    // parseBoolean gives true only for "true" in any letter case, so a missing
                    // attribute means false.
                    currentContentType.setHideUnratedOption(Boolean.parseBoolean(attributes.getValue("hideUnratedOption")));
                    ratings.put(contentType,currentContentType);
                } else if(qName.equals("systemType")){
                    // A missing or non-numeric relTypeId makes parseLong throw
                    // NumberFormatException.
                    Long relTypeId =Long.parseLong(attributes.getValue("relTypeId"));
                    currentSystemTypeRatings =new SystemTypeRatings(relTypeId);
                    currentContentType.getRatings().add(currentSystemTypeRatings);
                } else if(qName.equals("rating")){
                    String name=attributes.getValue("name");
                    Integer age=Integer.parseInt(attributes.getValue("age"));
                    Long itemId=Long.parseLong(attributes.getValue("itemId"));
                    RatingModel rating=new RatingModel(name,age,itemId);
                    // Ratings are grouped by age, and a set is created the first time an age
                    // appears. Two ratings with the same age share one set, and duplicates
                    // collapse according to RatingModel equality.
                    if(!currentSystemTypeRatings.getRatesByAge().containsKey(age)){
                        currentSystemTypeRatings.getRatesByAge().put(age, new HashSet<RatingModel>());
                    }
                    currentSystemTypeRatings.getRatesByAge().get(age).add(rating);
                }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (qName.equals("contentType")) {
               currentContentType=null;
            } else if(qName.equals("systemType")){
               currentSystemTypeRatings=null;
            }
        }

        // This is left empty because the format keeps all values in attributes.
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
        }
    };
    saxParser.parse(is, handler);
        // Ages are merged across every system type of a content type. For example, one system with
        // ages {0,12} and another with {12,18} give the sorted set {0,12,18}.
        for (ContentTypeRatings contentTypeRatings : ratings.values()) {
            for (SystemTypeRatings systemTypeRatings : contentTypeRatings.getRatings()) {
                contentTypeRatings.getAvialableAges().addAll(systemTypeRatings.getRatesByAge().keySet());
            }
        }
    return ratings;
    }
}
