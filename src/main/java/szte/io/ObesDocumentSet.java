/*
 * Loads patient records from a directory, together with the documents' labels from an annotation
 * XML file. readDocumentSet expects both paths joined by |. It reads the labels first, because
 * readCorpus keeps only files whose id appears in the label map. The map holds, for each document
 * id, the diseases marked Y in the textual section of the file. Each kept text is lowercased and
 * stored as a SimpleDocument whose label set is the same set object held in the map.
 */
package szte.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** 
 * This class provide the a document set that reads both the Patient Records
 * and the coder annotations from the provided files. 
 * */
public class ObesDocumentSet extends HashSet<Document> implements DocumentSet{

	/**
	 * Maps each document id to its positive diseases; it is replaced on each readLabels call.
	 */
	protected Map<String, Set<String>> doclabels; 
	
	/**
	 * The file is parsed line by line, and the first loop skips everything up to the exact opening
	 * line of the textual section.
	 */
	protected void readLabels(String file) throws IOException{
		
		String disease = "";
		doclabels = new HashMap<String, Set<String>>();
		
		BufferedReader inp = new BufferedReader(new FileReader(file));
		
		String line;

		while( (line = inp.readLine()) != null &&  !line.equals("<diseases source=\"textual\">"));
		
		while((line = inp.readLine()) != null && !line.startsWith("</diseases")){
			
			if(line.startsWith("<disease name")){
				// For example, a name of "Heart Failure" becomes the label "heart_failure".
				disease = line.substring("<disease name=\"".length(),line.lastIndexOf('\"'));
				disease = disease.toLowerCase().replaceAll(" ", "_");
				
			} else if(line.startsWith("<doc id=")){
				String docId = line.substring("<doc id=\"".length(), line.indexOf("\"", "<doc id=\"".length()));
				if(!doclabels.containsKey(docId)) doclabels.put(docId, new HashSet<String>());
				// The character before the last quote decides the label, so a line ending in
				// judgment="Y" adds the current disease. Other judgments still create an empty
				// label set for that id.
				if(line.substring(line.lastIndexOf("\"")-1, line.lastIndexOf("\"")).equals("Y"))
					doclabels.get(docId).add(disease);
			}
		}
		inp.close();

	}
	
	/**
	 * Reading add Documents to the {@linkplain Document} set from the given files. 
	 * */
	public void readDocumentSet(String file) {
		
		// The access string needs exactly one |, with the corpus directory first and the label
		// file second.
		if(file.split("\\|").length != 2) {
			System.err.println("The documentset acces string must contain the corpus directory and the label xml separated by |");
			return;
		}
		
		try {
			readLabels(file.split("\\|")[1]);
			readCorpus(file.split("\\|")[0]);
			
		} catch (IOException e) {						
			e.printStackTrace();
		}
	}
	
	protected void readCorpus(String dir) throws IOException {
		
		System.out.println("Reading corpus...");
		
		String fileNames[] = new File(dir).list();
		// The set is cleared first, so a repeated read replaces the earlier documents.
		super.clear();
		
		BufferedReader inp;
		
		for(int i = 0 ; i < fileNames.length ; i++){
			if(fileNames[i].endsWith(".txt")){
				inp = new BufferedReader(new FileReader(dir+"/"+fileNames[i]));
				// The id is the file name up to its first dot, so "123.txt" gives "123".
				String docId = fileNames[i].substring(0,fileNames[i].indexOf('.'));
				// Files whose id has no entry in the label map are opened but skipped.
				if(doclabels.containsKey(docId)) {
					
					StringBuffer sbuff = new StringBuffer();
					String line;
					while((line = inp.readLine()) != null){
						line = line.toLowerCase();
						sbuff.append(line+"\n");						
					}
					super.add(new SimpleDocument(docId, sbuff.toString(), doclabels.get(docId)));	
				}
				inp.close();
				
			}
		}
	}

}
