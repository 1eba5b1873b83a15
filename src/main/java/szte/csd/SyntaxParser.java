package szte.csd;

import edu.stanford.nlp.ling.HasWord;
import edu.stanford.nlp.parser.lexparser.LexicalizedParser;
import edu.stanford.nlp.parser.lexparser.ParserQuery;
import edu.stanford.nlp.process.TokenizerFactory;
import edu.stanford.nlp.trees.GrammaticalStructure;
import edu.stanford.nlp.trees.GrammaticalStructureFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Dependency parses sentences with the Stanford lexicalized parser, keeping the parses of a task
 * in a cache file (parsed_TASK.ser.gz), so that no sentence is parsed twice.
 */
public class SyntaxParser {
	protected LexicalizedParser parser;

	protected GrammaticalStructureFactory gsf;

	/** the parse of each sentence by its words */
	protected Map<String, GrammaticalStructure> parsed = new HashMap<String, GrammaticalStructure>();

	protected String cachefile;

	/**
	 * The model loads on every construction. An unreadable cache is only reported, which leaves
	 * the map empty so every sentence is parsed again.
	 */
	@SuppressWarnings("unchecked")
	public SyntaxParser(String task) {
		parser = LexicalizedParser.loadModel(LexicalizedParser.DEFAULT_PARSER_LOC);
		gsf = parser.treebankLanguagePack().grammaticalStructureFactory();
		// The cache file sits in the working directory and is named by task, so each task keeps
		// its own parses.
		cachefile = "parsed_" + task + ".ser.gz";
		if (new File(cachefile).exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(cachefile)));
				parsed = (Map<String, GrammaticalStructure>) in.readObject();
				in.close();
			} catch (Exception e) {
				System.err.println("Cannot read " + cachefile);
			}
		}
	}

	/**
	 * Handing out the parser's own tokenizer lets Tokenizer split words the way parseSentence
	 * later splits them.
	 */
	public TokenizerFactory<? extends HasWord> getDocProcessor() {
		return parser.treebankLanguagePack().getTokenizerFactory();
	}

	/**
	 * Parses the space-separated words as they are given.
	 * 
	 * @return the typed dependencies of the sentence, or null when the parser gives no parse
	 */
	public GrammaticalStructure parseSentence(String original_sentence) {
		// The key is the exact space-joined words, so the same sentence tokenised differently is
		// parsed again.
		if (!parsed.containsKey(original_sentence)) {
			ParserQuery pq = parser.parserQuery();
			// Splitting on single spaces gives back the words exactly as Tokenizer joined them.
			if (!pq.parse(edu.stanford.nlp.ling.Sentence.toWordList(original_sentence.split(" "))))
				return null;
			// Only a successful parse is cached; a failed one is tried again on every call.
			parsed.put(original_sentence, gsf.newGrammaticalStructure(pq.getBestParse()));
		}
		return parsed.get(original_sentence);
	}

	/**
	 * Nothing reaches the file until this is called. The whole map is written each time, and a
	 * failure is only reported.
	 */
	public void serailizeParsedSentences() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(cachefile)));
			out.writeObject(parsed);
			out.close();
		} catch (IOException e) {
			System.err.println("Cannot write " + cachefile);
		}
	}
}
