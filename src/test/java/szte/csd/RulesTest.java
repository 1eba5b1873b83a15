/*
 * Unit tests pin down the rules the classification jobs depend on: feature selection, subsetting
 * and reused feature sets in the Mallet data handler, relabelling from document labels, the
 * indicator selectors and the entropy score, term matching over phrases, dependency features and
 * the rule-based cue detectors. The sentence and data helpers build small inputs from
 * space-separated strings, so the expected results can be traced by hand. CSDModel.PHRASELENGTH is
 * static and shared, so the test that changes it puts it back to 1 in a finally block.
 */
package szte.csd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import cc.mallet.types.AugmentableFeatureVector;
import szte.csd.baseline.Bioscope;
import szte.csd.baseline.CMCRuleBased;
import szte.csd.baseline.ObesRuleBased;
import szte.csd.baseline.SentenceRemover;
import szte.csd.indicatorsel.CondEntropyIndicatorSelector;
import szte.csd.indicatorsel.ProbIndSel;
import szte.datamining.DataHandler;
import szte.datamining.mallet.MalletDataHandler;
import szte.io.DocumentSet;
import szte.io.SimpleDocument;
import szte.io.WikiDocSet;

/**
 * The rules the jobs rest on.
 */
public class RulesTest {

	/**
	 * Splits on single spaces only, so a punctuation mark becomes its own token only when written
	 * apart, as in "Mild cough ."; the unsplit string is kept as the sentence text.
	 */
	static Sentence sentence(String words) {
		return new Sentence(Arrays.asList(words.split(" ")), words);
	}

	/** instance id -> its features; ids starting with "p" are labelled true */
	static MalletDataHandler data(String... instances) {
		MalletDataHandler dh = new MalletDataHandler();
		// The first word of each string is the instance id, and every later word is a feature set
		// to true for that instance.
		dh.createNewDataset(null);
		for (String inst : instances) {
			String[] f = inst.split(" ");
			for (int i = 1; i < f.length; i++)
				dh.setBinaryValue(f[0], f[i], true);
			// Only ids beginning with p are positive, so "n1 b c" is a negative instance with
			// features b and c.
			dh.setLabel(f[0], f[0].startsWith("p"));
		}
		return dh;
	}

	@Test
	public void featureselKeepsFeaturesOfMoreThanTwoPositives() throws Exception {
		// Among the positives, a is in p1, p2 and p3, b only in p1 and p2, and c in none, so only
		// a is kept, while all six instances remain.
		MalletDataHandler dh = data("p1 a b", "p2 a b", "p3 a", "n1 b c", "n2 b c", "n3 c");
		DataHandler fs = new ContentShiftDetector().featuresel(dh);
		assertEquals(Collections.singleton("a"), fs.getFeatureNames());
		assertEquals(6, fs.getInstanceCount());
	}

	@Test
	public void subsetsAndReusedFeatureSets() {
		MalletDataHandler dh = data("p1 c a", "p2 b c");
		// z is set on no instance and is not in the subset; the expected order c, a is the order
		// in which p1 first set them, since a HashSet gives the request no order.
		MalletDataHandler sub = (MalletDataHandler) dh.createSubset(new HashSet<>(Arrays.asList("p1", "p2")),
				new HashSet<>(Arrays.asList("a", "c", "z")));
		assertEquals(Arrays.asList("c", "a"), Arrays.asList(sub.getFeatureNames().toArray()));
		// indices ascending and arrays exactly as long as the vector, as the selectors' scans need
		AugmentableFeatureVector fv = (AugmentableFeatureVector) sub.data.get(0).getData();
		// p1 has both c and a, so its vector holds exactly two entries.
		assertEquals(2, fv.getIndices().length);
		assertTrue(fv.getIndices()[0] < fv.getIndices()[1]);
		assertEquals(true, sub.getLabel("p1"));

		DataHandler eval = new MalletDataHandler();
		Map<String, Object> param = new HashMap<>();
		// With useFeatureSet the new dataset takes the subset's features.
		param.put("useFeatureSet", sub);
		eval.createNewDataset(param);
		eval.setBinaryValue("X", "unknown", true);
		eval.setBinaryValue("X", "a", true);
		// Setting the feature unknown on X did not add it to sub, which still has its two
		// features.
		assertEquals(2, sub.getFeatureCount());
		assertEquals(Collections.singleton("X"), eval.getInstanceIds());
		assertTrue(eval.getBinaryValue("X", "a") && !eval.getBinaryValue("X", "c"));
	}

	@Test
	public void relabelSetsTheLabelOfKnownDocuments() throws Exception {
		// d3 has a document but no instance, and relabel must not add it, so the count stays at
		// two.
		DataHandler dh = data("d1 a", "d2 a");
		DocumentSet docs = new WikiDocSet();
		docs.add(new SimpleDocument("d1", "", Collections.singleton("x")));
		docs.add(new SimpleDocument("d2", "", Collections.singleton("y")));
		docs.add(new SimpleDocument("d3", "", Collections.singleton("x")));
		// An instance becomes true exactly when its document carries the label x: d1 has x, d2
		// only y.
		new ContentShiftDetector().relabel(dh, docs, "x");
		assertEquals(true, dh.getLabel("d1"));
		assertEquals(false, dh.getLabel("d2"));
		assertEquals(2, dh.getInstanceCount());
	}

	@Test
	public void greedyCoverOfTheSelectors() throws Exception {
		// x covers p1-p4; w scores well only on the positives x covers; y covers p5-p8
		String[] instances = { "p1 x w", "p2 x w", "p3 x w", "p4 x w", "p5 y", "p6 y", "p7 y", "p8 y", "n1 y w",
				"n2", "n3" };
		// the selectors get what featuresel leaves, as in fullprocess
		ContentShiftDetector ltc = new ContentShiftDetector();
		// x is in four positives and no negative, y in four positives and n1, and w in the same
		// positives as x plus n1.
		ProbIndSel sel = new ProbIndSel();
		sel.setThreshold(0.5);
		assertEquals(new HashSet<>(Arrays.asList("x", "y")), sel.getIndicators(ltc.featuresel(data(instances))));
		// Raising the threshold from 0.5 to 0.9 keeps x and drops y.
		sel.setThreshold(0.9);
		assertEquals(Collections.singleton("x"), sel.getIndicators(ltc.featuresel(data(instances))));
		// three positives are too few
		assertEquals(Collections.emptySet(), sel.getIndicators(ltc.featuresel(data("p1 x", "p2 x", "p3 x", "n1"))));
	}

	@Test
	public void conditionalEntropyScore() {
		CondEntropyIndicatorSelector sel = new CondEntropyIndicatorSelector();
		Map<Boolean, Double> n = new HashMap<>();
		// n holds the instances per class (4 true, 4 false) and df how many of them have the
		// feature.
		n.put(true, 4.0);
		n.put(false, 4.0);
		Map<Boolean, Double> df = new HashMap<>();
		df.put(true, 4.0);
		df.put(false, 0.0);
		// A feature in all four positives and no negative scores 1.0.
		assertEquals(1.0, sel.calcFeatureScore(df, n), 1e-9);
		df.put(true, 2.0);
		df.put(false, 2.0);
		// A 2 and 2 split matches the 4 and 4 classes, so the feature scores 0.0.
		assertEquals(0.0, sel.calcFeatureScore(df, n), 1e-9);
		// present in every instance: it tells nothing
		df.put(true, 4.0);
		df.put(false, 4.0);
		assertEquals(0.0, sel.calcFeatureScore(df, n), 1e-9);
	}

	@Test
	public void matchTermWithPhrases() {
		Map<String, Set<String>> terms = new HashMap<>();
		terms.put("486", Collections.singleton("lower lobe"));
		terms.put("786.2", Collections.singleton("cough"));
		List<String> tokens = Arrays.asList("Right", "lower", "lobe", "cough");
		try {
			// Set inside try so that finally puts the static back to 1 even when an assertion
			// fails.
			CSDModel.PHRASELENGTH = 2;
			// Position 2 is lobe; with phrases of up to two tokens, lower lobe ending there
			// matches the key 486.
			assertEquals("486", CSDModel.matchTerm(tokens, 2, terms));
			assertEquals("786.2", CSDModel.matchTerm(tokens, 3, terms));
			// A phrase ending at position 1 would be lower or Right lower, and neither is a term.
			assertNull(CSDModel.matchTerm(tokens, 1, terms));
			CSDModel.PHRASELENGTH = 1;
			// With one-token phrases only lobe is tried at position 2, which is no term.
			assertNull(CSDModel.matchTerm(tokens, 2, terms));
		} finally {
			CSDModel.PHRASELENGTH = 1;
		}
	}

	@Test
	public void overlappingTermsAreNoTerms() throws Exception {
		// cmc_terms: "No cough" overlaps the term cough of 786.2
		ContentShiftDetector ltc = new ContentShiftDetector(JobsTest.props("phraselength", "2"));
		ltc.justCSDLearning();
		assertNull(ltc.isTerm(Arrays.asList("No", "cough"), 1));
		// cough at position 0 is rejected too, though the No cough comes after it.
		assertNull(ltc.isTerm(Arrays.asList("cough", "No", "cough"), 0));
		// cough after Dry still gives 786.2.
		assertEquals("786.2", ltc.isTerm(Arrays.asList("Dry", "cough"), 1));
	}

	@Test
	public void dependencyFeatures() {
		CSDModel csd = new CSDModel("cmc", 2);
		csd.getTerms().put("486", Collections.singleton("pneumonia"));
		DataHandler dh = new MalletDataHandler();
		dh.createNewDataset(null);
		// tokenise returns the sentences of the text; only the first is extracted, under instance
		// id x.
		csd.featureExtract(dh, "x", csd.getTokenizer().tokenise("Finding is retrocardiac pneumonia.").get(0), 3);
		assertTrue(dh.getFeatureNames().containsAll(Arrays.asList("Finding", "SUBJrln#nsubj", "SUBJgov#Finding", "DEPrln#root")));
		// syntaxFE=3 names the governors by their tokens, and the root as ROOT
		csd.fe_depparse = 3;
		// Recreating the dataset drops the first sentence's features, so the check for
		// SUBJrln#nsubj sees the second sentence alone.
		dh.createNewDataset(null);
		csd.featureExtract(dh, "x", csd.getTokenizer().tokenise("No pneumonia.").get(0), 1);
		assertTrue(dh.getFeatureNames().containsAll(Arrays.asList("No", "DEPgov#ROOT")));
		assertFalse(dh.getFeatureNames().contains("SUBJrln#nsubj"));
	}

	@Test
	public void ruleBasedCues() {
		CMCRuleBased cmc = new CMCRuleBased();
		// NO in capitals still marks pneumonia at position 2.
		assertTrue(cmc.isAltered(sentence("NO acute pneumonia"), 2));
		// The no comes after pneumonia, so the term at position 0 stays unmarked.
		assertFalse(cmc.isAltered(sentence("pneumonia , no effusion"), 0));
		assertTrue(cmc.isAltered(sentence("to rule out pneumonia"), 3));
		// rule out marks the term, rule of does not.
		assertFalse(cmc.isAltered(sentence("rule of pneumonia"), 2));
		ObesRuleBased obes = new ObesRuleBased();
		assertTrue(obes.isAltered(sentence("family history of asthma"), 3));
		// Only family history marks asthma; history alone does not.
		assertFalse(obes.isAltered(sentence("history of asthma"), 2));
		SentenceRemover remover = new SentenceRemover("cmc");
		// SentenceRemover marks the same term that CMCRuleBased left unmarked, as the sentence
		// holds no.
		assertTrue(remover.isAltered(sentence("pneumonia , no effusion"), 0));
		assertFalse(remover.isAltered(sentence("right pneumonia"), 1));
		assertTrue(new SentenceRemover("obes").isAltered(sentence("asthma in mother"), 0));
	}

	@Test
	public void bioscopeScopes() {
		Bioscope bio = new Bioscope();
		Sentence s = sentence("Right lower lobe possible pneumonia .");
		assertFalse(bio.isAltered(s, 2));
		// possible at 3 and pneumonia at 4 are marked, while lobe before them and the full stop at
		// 5 are not.
		assertTrue(bio.isAltered(s, 3) && bio.isAltered(s, 4));
		assertFalse(bio.isAltered(s, 5));
		// the words of either tokenizer find the sentence
		assertTrue(bio.isAltered(sentence("No cough."), 1));
		// Mild is no cue here, so cough stays unmarked.
		assertFalse(bio.isAltered(sentence("Mild cough ."), 1));
	}
}
