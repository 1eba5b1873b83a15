/*
 * Prints summary statistics for document sets built by the dataset readers in this package. The
 * token count splits each document's text into sentences and sums the tokens per sentence. The
 * label statistics use each document's label set: the total number of assignments and the union of
 * distinct labels. The two-set overloads pool both sets, so their averages are taken over the
 * combined size. main loads training and test sets for four corpora, each from an access string in
 * that reader's own format, and prints the pooled figures for each pair.
 */
package szte.io;

import edu.northwestern.at.utils.corpuslinguistics.sentencesplitter.BreakIteratorSentenceSplitter;
import edu.northwestern.at.utils.corpuslinguistics.sentencesplitter.SentenceSplitter;
import edu.northwestern.at.utils.corpuslinguistics.tokenizer.DefaultWordTokenizer;
import edu.northwestern.at.utils.corpuslinguistics.tokenizer.WordTokenizer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CorpusStat {

	/**
	 * A new tokenizer and splitter are built on every call, so the token total is recomputed from
	 * the texts each time.
	 */
	public static int getTotalTokenNum(DocumentSet docset) {
		WordTokenizer tokenizer =
			new DefaultWordTokenizer();
		SentenceSplitter splitter = new BreakIteratorSentenceSplitter();
		Iterator<Document> itr = docset.iterator();
		int n = 0;
		while(itr.hasNext()){
			
			List<List<String>> sentences = splitter.extractSentences(itr.next().getText(), tokenizer);
			Iterator<List<String>> itrs = sentences.iterator();

			while(itrs.hasNext()){
				List<String> sent = itrs.next();
				n += sent.size();
			}
		}


		
		return n;
	}
	
	/**
	 * Sums the sizes of the label sets; for example, two documents with 2 and 3 labels give 5.
	 */
	public static int getTotalAssignmentNum(DocumentSet docset) {
		Iterator<Document> itr = docset.iterator();
		int n = 0;
		while(itr.hasNext())
			n += itr.next().getLabels().size();
		return n;
	}
	
	/**
	 * getLabelSet prints the union before returning it, so every call prints to standard output as
	 * well.
	 */
	public static Set<String> getLabelSet(DocumentSet docset) {
		Iterator<Document> itr = docset.iterator();
		Set<String> labels = new HashSet<String>();
		while(itr.hasNext()) 
			labels.addAll(itr.next().getLabels());
		System.out.println(labels);
		return labels;
	}
	
	/**
	 * The casts make the division floating point, so an empty set prints NaN instead of throwing.
	 */
	public static void printStatistics(DocumentSet docset) {
		System.out.println("Size: " + docset.size());
		System.out.println("#words/doc: " + ((double)getTotalTokenNum(docset))/docset.size());
		System.out.println("#labels: " + getLabelSet(docset).size());
		System.out.println("#labels/doc: " + ((double)getTotalAssignmentNum(docset))/docset.size());
	}
	
	/**
	 * Averages are pooled; for example, 1000 and 2000 tokens over 10 and 30 documents print
	 * 3000/40 = 75 words per document.
	 */
	public static void printStatistics(DocumentSet docseta, DocumentSet docsetb) {
		System.out.println("SizeA: " + docseta.size());
		System.out.println("SizeB: " + docsetb.size());
		System.out.println("#words/doc: " + ((double)(getTotalTokenNum(docseta) + getTotalTokenNum(docsetb))) / (docseta.size() + docsetb.size()));
		// getLabelSet builds a new HashSet on each call, so adding the second set's labels changes
		// only this local union.
		Set<String> labels =  getLabelSet(docseta);
		labels.addAll(getLabelSet(docsetb));
		System.out.println("#labels: "  + labels.size());
		System.out.println("#labels/doc: " + ((double)(getTotalAssignmentNum(docseta) + getTotalAssignmentNum(docsetb))) / (docseta.size() + docsetb.size()));
	}
	
	public static void main(String[] args) {
		
		DocumentSet train = null;
		DocumentSet eval = null;
		
		//CMC
		train = new CMCDataHolder();
		train.readDocumentSet("corpus/2007ChallengeTrainData.xml");
		eval = new CMCDataHolder();
		eval.readDocumentSet("corpus/2007ChallengeTestDataCodes.xml");

		
		System.out.println("--------  CMC:");
		
		printStatistics(train, eval);
		
		
		//OBES
		train = new ObesDocumentSet();
		// Each access string uses the reader's own format with | as separator: a corpus directory
		// and a label XML for this reader, while Reuters takes a file and a split name.
		train.readDocumentSet("corpus/obes/|corpus/obesity_standoff_annotations_training_all.xml");
		eval = new ObesDocumentSet();
		eval.readDocumentSet("corpus/obes_test/|corpus/obesity_standoff_annotations_test.xml");
		System.out.println("\n--------  OBES:");
		
		printStatistics(train, eval);
		
		//WIKI
		train = new WikiDocSet();
		train.readDocumentSet("corpus/wiki.txt|corpus/wiki_train_labels");
		eval = new WikiDocSet();
		eval.readDocumentSet("corpus/wiki.txt|corpus/wiki_eval_labels");
		System.out.println("\n--------  WIKI:");
		
		printStatistics(train, eval);
		
		//REUTERS
		train = new ReutersDocSet();
		train.readDocumentSet("corpus/reuters.xml|TRAIN");
		eval = new ReutersDocSet();
		eval.readDocumentSet("corpus/reuters.xml|TEST");
		System.out.println("\n--------  REUTERS:");
		printStatistics(train, eval);
		
		
	}	
}
