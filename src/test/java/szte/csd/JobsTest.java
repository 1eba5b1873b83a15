/*
 * Runs the program's jobs end to end from the project root on the sample corpora: training from
 * the parameter file and on each corpus, the bag-of-words baseline, hand-made terms, indicator
 * selectors, threshold optimisation, syntax features, lemmas, phrases and rule-based detectors.
 * Most tests build a ContentShiftDetector from props, which loads csd.properties and overrides
 * some keys. They then check the learned terms, logs under log/, prediction files or the features
 * of the vector space model. stdout captures what a main prints, and annotate runs CSDModel on a
 * small text. Several tests first delete the file they check, so a stale copy cannot pass.
 */
package szte.csd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.Test;

import szte.csd.indicatorsel.TresholdOptimizer;
import szte.datamining.DataHandler;
import szte.nlputils.Util;

/**
 * The jobs of the program, run from the project root on the sample corpora.
 */
public class JobsTest {

	/** the shipped parameter file with the given keys changed; the model goes to target/ */
	static Properties props(String... kv) throws IOException {
		Properties p = new Properties();
		try (FileReader r = new FileReader("csd.properties")) {
			p.load(r);
		}
		p.setProperty("model", "target/test.model");
		// Arguments come as key, value pairs and must be an even count.
		for (int i = 0; i < kv.length; i += 2)
			p.setProperty(kv[i], kv[i + 1]);
		return p;
	}

	public interface Main {
		void run() throws Exception;
	}

	/** what a main prints to standard output */
	public static String stdout(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer at once.
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			// Restored in finally, so a failing main does not leave later tests printing into the
			// buffer.
			System.setOut(old);
		}
		return out.toString();
	}

	static String annotate(String model) throws Exception {
		try (FileWriter w = new FileWriter("target/text.txt")) {
			w.write("Fever. No cough.\nRight lower lobe pneumonia.\n");
		}
		// CSDModel is expected to print the labels it finds as a list; trim drops the trailing
		// newline before the comparison with a string such as "[486]".
		return stdout(() -> CSDModel.main(new String[] { model, "target/text.txt" })).trim();
	}

	@Test
	public void trainFromTheParameterFile() throws Exception {
		new File("csd_cmc.model").delete();
		ContentShiftDetector.main(new String[] { "train", "csd.properties" });
		assertTrue(new File("csd_cmc.model").exists());
		String log = Util.readFileToString("log/ltc_cmc_prob_0");
		assertTrue(log.contains("Iteration 3."));
		assertTrue(log.contains("786.2: [cough]"));
		// "No cough." in the eval set is a false positive only without the CSD
		assertTrue(log.contains("DOCCLASS WITHOUT CSD:\nP:0.6666666666666666 R:1.0"));
		assertTrue(log.contains("DOCCLASS WITH CSD:\nP:1.0 R:1.0 F:1.0"));
		// Only 486 is expected, because the cough in "No cough." is expected to be altered and so
		// gives no 786.2.
		assertEquals("[486]", annotate("csd_cmc.model"));
	}

	@Test
	public void trainOnEachCorpus() throws Exception {
		// Each case names a task, a label and the single term expected for that label; for
		// reuters, earn is expected to learn profit.
		String[][] cases = { { "obes", "asthma", "asthma" }, { "wiki", "city", "city" }, { "reuters", "earn", "profit" } };
		for (String[] c : cases) {
			// The model is deleted first, so the exists check below proves that this run wrote it.
			new File("target/test.model").delete();
			ContentShiftDetector ltc = new ContentShiftDetector(props("task", c[0]));
			ltc.fullprocess();
			assertEquals(c[0], Collections.singleton(c[2]), ltc.getTerms().get(c[1]));
			assertTrue(Util.readFileToString("log/ltc_" + c[0] + "_prob_0").contains("DOCCLASS WITH CSD:\nP:1.0"));
			assertTrue(new File("target/test.model").exists());
		}
	}

	@Test
	public void bagOfWordsBaseline() throws Exception {
		// The baseline runs once with baselineFeaturesel 0 and once with 1.
		for (String fs : new String[] { "0", "1" }) {
			new File("baseline.pred").delete();
			new ContentShiftDetector(props("baselineFeaturesel", fs)).BoWbaseline();
			String pred = Util.readFileToString("baseline.pred");
			assertTrue(fs, pred.contains("e1 786.2 true") && pred.contains("e2 486 true"));
			assertTrue(Util.readFileToString("log/ltc_cmc_prob_0").contains("BaselineTOTAL\tP:"));
		}
	}

	@Test
	public void csdFromHandMadeTerms() throws Exception {
		// Each case gives the task, the label, its hand-made term and a cue word expected among
		// the CSD features; cmc's "No" keeps its capital.
		String[][] cases = { { "cmc", "786.2", "cough", "No" }, { "obes", "asthma", "asthma", "no" } };
		for (String[] c : cases) {
			ContentShiftDetector ltc = new ContentShiftDetector(props("task", c[0]));
			ltc.justCSDLearning();
			assertEquals(Collections.singleton(c[2]), ltc.getTerms().get(c[1]));
			assertTrue(c[0], ltc.csd.getModifier() != null);
			assertTrue(ltc.csd.datahandler.getFeatureNames().contains(c[3]));
		}
	}

	@Test
	public void docCleaner() throws Exception {
		new File("baseline.pred").delete();
		new File("target/test.model").delete();
		// main takes a path to a parameter file, so the overridden properties are stored to a file
		// first.
		try (FileWriter w = new FileWriter("target/test.properties")) {
			props().store(w, null);
		}
		ContentShiftDetector.main(new String[] { "doccleaner", "target/test.properties" });
		assertTrue(new File("target/test.model").exists());
		assertTrue(Util.readFileToString("baseline.pred").contains("e1 786.2 true"));
	}

	@Test
	public void eachIndicatorSelector() throws Exception {
		// Every selector name must lead, after one iteration, to cough as the only term of 786.2.
		for (String sel : new String[] { "prob", "condent", "mi", "mutualinfo" }) {
			ContentShiftDetector ltc = new ContentShiftDetector(props("indicatorselector", sel, "iterationNum", "1"));
			ltc.fullprocess();
			assertEquals(sel, Collections.singleton("cough"), ltc.getTerms().get("786.2"));
		}
		// maxent's threshold for cmc is above what the sample gives
		ContentShiftDetector ltc = new ContentShiftDetector(props("task", "obes", "indicatorselector", "maxent"));
		ltc.fullprocess();
		assertEquals(Collections.singleton("asthma"), ltc.getTerms().get("asthma"));
	}

	@Test
	public void maxEntSelectorMain() throws Exception {
		// Runs the selector's main in a separate JVM with corpus as working directory; stderr is
		// merged so that a failed assertion shows it.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"szte.csd.indicatorsel.MaxEntSelector").directory(new File("corpus")).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		// The run leaves corpus/log_noname behind, so it is removed before anything is asserted.
		new File("corpus/log_noname").delete();
		assertTrue(out, out.trim().endsWith("]") && out.contains("cough"));
	}

	@Test
	public void thresholdOptimizer() throws Exception {
		// A one-element array lets the lambda hand back the threshold, since a captured local must
		// be effectively final.
		double[] t = new double[1];
		String out = stdout(() -> t[0] = TresholdOptimizer.crossvalidate("cmc", "prob"));
		assertTrue(t[0] > 0 && t[0] < 1);
		// a fold where nothing is predicted scores 0, not NaN
		assertFalse(out, out.contains("NaN"));
	}

	@Test
	public void syntaxFeatures() throws Exception {
		// Deleting the parse cache forces fresh parsing; the checks below prove that the cache is
		// written and can be read back.
		new File("parsed_cmc.ser.gz").delete();
		ContentShiftDetector ltc = new ContentShiftDetector(props("syntaxFE", "2", "iterationNum", "1"));
		ltc.fullprocess();
		assertTrue(ltc.csd.datahandler.getFeatureNames().contains("DEPrln#root"));
		assertTrue(new File("parsed_cmc.ser.gz").exists());
		// A new SyntaxParser loads the cache, whose key is the space-joined tokenised sentence, so
		// the period is a word of its own.
		assertTrue(new SyntaxParser("cmc").parsed.containsKey("No cough ."));
		assertEquals("[486]", annotate("target/test.model"));
		// obes has no parser, and trains without dependency features
		new ContentShiftDetector(props("task", "obes", "syntaxFE", "2", "iterationNum", "1")).fullprocess();
	}

	@Test
	public void lemmatise() throws Exception {
		ContentShiftDetector ltc = new ContentShiftDetector(props("lemmatize", "1"));
		// The vector space of the training documents is checked directly, without training.
		DataHandler vsm = ltc.buildVSM(ltc.getTrain(), null);
		assertTrue(vsm.getFeatureNames().contains("lung"));
		// lungs must reach the features only as its lemma, lung.
		assertFalse(vsm.getFeatureNames().contains("lungs"));
	}

	@Test
	public void phrases() throws Exception {
		ContentShiftDetector ltc = new ContentShiftDetector(props("phraselength", "2"));
		DataHandler vsm = ltc.buildVSM(ltc.getTrain(), null);
		// With phraselength 2, c1 holds two-word phrases as well as single words, but no
		// three-word phrase.
		assertTrue(vsm.getBinaryValue("c1", "lower lobe") && vsm.getBinaryValue("c1", "lobe"));
		assertFalse(vsm.getFeatureNames().contains("Right lower lobe"));
	}

	@Test
	public void logPrediction() throws Exception {
		new File("pred_cmc_itr1").delete();
		new ContentShiftDetector(props("logPrediction", "1", "iterationNum", "1")).fullprocess();
		String pred = Util.readFileToString("pred_cmc_itr1");
		// the file holds the predictions with the CSD
		assertTrue(pred.contains("e3 786.2 false") && pred.contains("e1 786.2 true"));
	}

	@Test
	public void ruleBasedDetectors() throws Exception {
		// Each case gives the task, the rule-based detector, a document whose term is altered and
		// must be missing from its vector, a document whose term stays, and the term.
		String[][] cases = { { "cmc", "in-sent", "c9", "c1", "pneumonia" }, { "cmc", "sent", "c9", "c1", "pneumonia" },
				{ "cmc", "bioscope", "c9", "c1", "pneumonia" }, { "obes", "in-sent", "8", "1", "asthma" },
				{ "obes", "sent", "8", "1", "asthma" } };
		for (String[] c : cases) {
			new File("target/test.model").delete();
			ContentShiftDetector ltc = new ContentShiftDetector(props("task", c[0], "RBcsd", c[1], "iterationNum", "1"));
			DataHandler vsm = ltc.buildVSM(ltc.getTrain(), null);
			assertFalse(Arrays.toString(c), vsm.getBinaryValue(c[2], c[4]));
			assertTrue(Arrays.toString(c), vsm.getBinaryValue(c[3], c[4]));
			// The same settings must then also train and write a model.
			ltc.fullprocess();
			assertTrue(new File("target/test.model").exists());
		}
	}
}
