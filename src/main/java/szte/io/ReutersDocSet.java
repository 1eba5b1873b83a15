/*
 * Reads Reuters-style SGML documents from one file and keeps those in the requested split that
 * have at least one of ten chosen topics. The access string is file|split. Each line is examined
 * in turn: the REUTERS line sets the id, or clears it when the split differs; the TOPICS line sets
 * the current labels; and the TEXT block is read, cleaned of markup and stored. A document is
 * added only when its id is set and its filtered label set is not empty. main writes the training
 * texts into one directory per label.
 */
package szte.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

public class ReutersDocSet extends HashSet<Document> implements DocumentSet{
	
	public void readDocumentSet(String file) {
		
		try {
			/*
			 * "acq", "corn", "crude", "earn", "grain", "interest", "money-fx", "ship", "trade", "wheat"
			 */
			String selectedLabels = " Acq Corn Crude Earn Grain Interest Money Ship Trade Wheat ";
			selectedLabels = selectedLabels.toLowerCase();
			
			String id = "";
			String filename = file.split("\\|")[0];
			String split = file.split("\\|")[1];
			BufferedReader br = new BufferedReader(new FileReader(filename));
			String line;
			Set<String> labels = new HashSet<String>();
			while((line = br.readLine()) != null){
				if(line.startsWith("<REUTERS")){

					// After splitting on quotes, index 9 is the fifth attribute value, used as the
					// id, and index 3 is the second value, which must equal the split name.
					id = line.split("\"")[9];
					if(!line.split("\"")[3].equals(split))
						id = "";
					
				} else if(line.contains("<TOPICS>")){
					
					// For example, "<TOPICS><D>money-fx</D><D>dlr</D></TOPICS>" becomes
					// "<D>money-fx<D>dlr". Splitting on <D> then yields an empty first part, which
					// the loop skips. "money-fx" is cut to "money" and kept, while "dlr" is
					// dropped.
					line = line.replaceAll("</?TOPICS>", "");
					line = line.replaceAll("</D>", "");
					labels = new HashSet<String>();
					for(int i = 1 ; i < line.split("<D>").length ; i++){
						String label = line.split("<D>")[i].toLowerCase();
						label = label.replaceAll("-.*", "");
						if(selectedLabels.contains(" "+label+" "))
							labels.add(label);
					}
					
				} else if(line.contains("<TEXT")) {
					StringBuffer sb = new StringBuffer();
					// Lines up to the closing TEXT line are collected; that closing line itself is
					// not added.
					while((line = br.readLine()) != null && !line.contains("</TEXT>"))
						sb.append(line+"\n");
					
					//text reading finished
					
					String text = sb.toString();
					
					if(text.contains("<TITLE>")){
						int b = text.indexOf("<TITLE>");
						int e = text.indexOf("</TITLE>");
						// The offsets 7 and 8 are the lengths of <TITLE> and </TITLE>; "<TITLE>BIG
						// NEWS</TITLE>" becomes " Big news. ", keeping only the first letter's
						// case.
						text = text.substring(0, b) + " " + text.charAt(b+7) + text.substring(b+8, e).toLowerCase() + ". " + text.substring(e+8);
					}
					
					
					
					// Since . does not match a newline, only a dateline that opens and closes on
					// one line is removed.
					text = text.replaceAll("<DATELINE>.*</DATELINE>", "");
					text = text.replaceAll("&lt;","<");
					// Unescaped &lt; becomes a tag opener here, so text such as "&lt;ABC>" is
					// removed as well.
					text = text.replaceAll("<[^>]+>","");
					
					// Each matching character is replaced by a space without changing the length,
					// so index i stays valid.
					for(int i = 0 ; i < text.length() ; i++){
						if(text.charAt(i) >= '\u00A0' && text.charAt(i) < '\u00C0' || text.charAt(i) > '\uFFFC')
							text = text.substring(0, i)+" " + text.substring(i+1,text.length());
					}
							
					text = text.trim();
					if(!id.equals("") && !labels.isEmpty())
						super.add(new SimpleDocument(id, text, labels));
					
				}
			}
			br.close();
			System.out.println(size() + " docs read.");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * A document with two labels is written twice, once under each label's directory, as a file
	 * named by its id.
	 */
	public static void main(String args[]){
		
		ReutersDocSet train = new ReutersDocSet();
		train.readDocumentSet("corpus/reuters.xml|TRAIN");
		
		for(Document d : train)
			for(String l : d.getLabels()){
				
				// Label directories are created under the working directory when they are missing.
				if(!new File(l).exists())
					new File(l).mkdir();
				
				try {
					PrintWriter log = new PrintWriter(l+"/"+d.getDocID());
					log.println(d.getText());
					log.flush();
					log.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		
	}

}
