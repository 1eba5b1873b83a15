package szte.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** 
 * This class provide the a document set that reads both the Wikipedia articles
 * and the label information from the provided files. 
 * */
public class WikiDocSet extends HashSet<Document> implements DocumentSet{

	public void readDocumentSet(String file) {
		
		try {
			String id = "";
			Map<String, Set<String>> labels = new HashMap<String, Set<String>>();
			
			// Each label line is id, a tab, then one category; an id may repeat to add more
			// categories.
			BufferedReader br = new BufferedReader(new FileReader(file.split("\\|")[1]));
			String line;
			while((line = br.readLine()) != null){
				id = line.split("\t")[0];
				if(!labels.containsKey(id)) labels.put(id, new HashSet<String>());
				labels.get(id).add(line.split("\t")[1]);
			}
			br.close();
			
			
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file.split("\\|")[0]),"UTF-8"));
			id = "";
			
			StringBuffer sb = new StringBuffer();  
			// the end of the file (line null) saves the last text as a -DOCSTART- line does
			do {
				line = br.readLine();
				if(line == null || line.startsWith("-DOCSTART-")){
					//save last text
					if(labels.containsKey(id)){
						// Encoding and decoding with the same charset replaces characters outside
						// Latin-1 with '?'.
						String text = new String(sb.toString().getBytes("ISO8859_1"), "ISO8859_1");

						for(int i = 0 ; i < text.length() ; i++){
							if(text.charAt(i) >= '\u00A0' && text.charAt(i) < '\u00C0')
								text = text.substring(0, i)+" " + text.substring(i+1,text.length());
						}
						// The document before the first -DOCSTART- has an empty id and is kept
						// only if that id has labels.
						add(new SimpleDocument(id, text, labels.get(id)));
					}
					
					//start new passage
					sb = new StringBuffer();
					if(line != null)
						id = line.split("\t")[1];
					
				} else {
					//appending to actual text
					sb.append(line+"\n");
				}
			} while(line != null);
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(size() + " docs");
	}
}
