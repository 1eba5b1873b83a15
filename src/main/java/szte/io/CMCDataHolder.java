/*
 * Loads CMC XML documents into this vector, one CMCDocument per doc element, in the order they
 * appear in the file. readDocumentSet parses the file with Xerces without loading external
 * entities or DTDs, then hands the root element to depthFirstWalkTree. That method recurses until
 * it reaches a doc element, then reads its id, majority codes and texts directly from that
 * element's children. Each majority code also increments a static count map on CMCDocument, so
 * counts build up across every instance and every read. Parse and I/O errors are printed rather
 * than thrown.
 */
package szte.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Set;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** 
 * This class represents the access to the CMC dataset and
 * provide the CMC corpus in a usable form (wrapped with the {@linkplain Document} interface).
 */
public class CMCDataHolder extends Vector<Document> implements DocumentSet{

	
	/**
	 * Fixed serialization version, since Vector is Serializable.
	 */
	static final long serialVersionUID = 2L;
	
	/**
	 * The recursion stops at doc elements, so a doc nested inside another doc would not be found.
	 */
	protected void depthFirstWalkTree(Node n) throws IOException {
		// if given node is NULL return immediately
		if ( n != null )
		{


			if (n.getNodeName().equalsIgnoreCase("doc")){
				// its DOC element
				
				// generating a CMCDocument from a document XML
				
				CMCDocument md = new CMCDocument();
				NodeList children = n.getChildNodes();
				int len = children.getLength();
				NamedNodeMap dnnm = n.getAttributes();
				// Every doc element must carry an id attribute, because its value is read without
				// a null check.
				md.setDocID(dnnm.getNamedItem("id").getNodeValue());
				for(int i = 0 ; i < len ; i++) {
					
					short nodeType = children.item(i).getNodeType();
					if (nodeType == Node.ELEMENT_NODE){   //elements
						
						if(children.item(i).getNodeName().equalsIgnoreCase("codes")){
							//getting the annotation codes for the document
							NodeList codes = children.item(i).getChildNodes();
							for(int j = 0 ; j < codes.getLength() ; j++) {
								nodeType = codes.item(j).getNodeType();
								if (nodeType == Node.ELEMENT_NODE){
									NamedNodeMap nnm = codes.item(j).getAttributes();
									String origin = nnm.getNamedItem("origin").getNodeValue();
									// Only codes whose origin is cmc_majority are kept; codes from
									// any other origin are ignored.
									if(origin.equalsIgnoreCase("cmc_majority")){
										
										// The shared count for a code becomes 1 on its first
										// occurrence and goes up by one each later time, so three
										// documents with the same code leave it at 3.
										Integer count = 0;
										if(CMCDocument.major_Annotations.containsKey(codes.item(j).getFirstChild().getNodeValue())){
											count = CMCDocument.major_Annotations.get(codes.item(j).getFirstChild().getNodeValue());
											count++;
										} else count = 1;
										
										CMCDocument.major_Annotations.put(codes.item(j).getFirstChild().getNodeValue(), count);
										md.addMajorAnnotation(codes.item(j).getFirstChild().getNodeValue());
										
									}
								}
							}
						}
						if(children.item(i).getNodeName().equalsIgnoreCase("texts")){
							//scanning the text for the document
							NodeList texts = children.item(i).getChildNodes();
							for(int j = 0 ; j < texts.getLength() ; j++) {
								nodeType = texts.item(j).getNodeType();
								if (nodeType == Node.ELEMENT_NODE){
									NamedNodeMap nnm = texts.item(j).getAttributes();
									String type = nnm.getNamedItem("type").getNodeValue();
									if(type.equalsIgnoreCase("clinical_history")){
										// Only the first child node's value is used as the text,
										// so the element is expected to start with its text.
										md.setHistory(texts.item(j).getFirstChild().getNodeValue());
									}
									if(type.equalsIgnoreCase("impression")){
										md.setImpression(texts.item(j).getFirstChild().getNodeValue());
									}
								}
							}
						}
					}
				}
				// Documents are appended, so calling readDocumentSet again adds to the existing
				// contents instead of replacing them.
				add(md);
				
				// nothing to here, as the document is represented by its subtree
			}
			else {
				// standard case
				
				NodeList children = n.getChildNodes();
				int len = children.getLength();
				
				for(int i = 0 ; i < len ; i++) {
					
					// Non-doc nodes are only containers here, so the walk goes on into all of
					// their children.
					depthFirstWalkTree(children.item(i));
				}
				children = null;

			}  		
		}
	}
	
	/**
	 * Every line is added, including empty ones, and duplicates collapse according to the given
	 * set.
	 */
	public void readFileToSet(Set<String> set, String file) throws IOException {
		
		BufferedReader r = new BufferedReader(new FileReader(file));
		String l;
		while( (l = r.readLine()) != null)
			set.add(l);
		r.close();
	}
	
	public void readDocumentSet(String file) {
		
		DOMParser p = new DOMParser(); 
		
		org.w3c.dom.Document doc = null;
		try {
			// no external entities or DTDs are resolved
			p.setFeature("http://xml.org/sax/features/external-general-entities", false);
			p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			p.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// wrapping the document
			p.parse(file);
			doc = p.getDocument();
			if (doc == null) System.err.println("NULLDOC");
			
			// start reading the xml
			Node n = doc.getDocumentElement();
			// The walk starts at the root element, so the document node itself is never tested as
			// a doc element.
			depthFirstWalkTree(n);
		} catch (SAXParseException e){
			System.err.println(e.getLineNumber() + " : " + e.getMessage());
			e.printStackTrace();
		} catch (SAXException e) {
			System.err.println("xml parse error");
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println("I/O error");
			e.printStackTrace();
		}
	}
}
