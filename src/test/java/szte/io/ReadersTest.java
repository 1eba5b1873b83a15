/*
 * Tests read the sample corpora with each DocumentSet reader and check document counts, labels and
 * texts, then CorpusStat's printed statistics and the label folders written by ReutersDocSet.main.
 * The read helper indexes documents by id; its size check fails when two documents share an id,
 * since the map would be smaller than the set. Each reader takes one string, and where it needs
 * two inputs they are joined with |.
 */
package szte.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import szte.csd.JobsTest;

/**
 * The corpus readers, on the sample corpora.
 */
public class ReadersTest {

	static Map<String, Document> read(DocumentSet set, String file) {
		set.readDocumentSet(file);
		Map<String, Document> docs = new HashMap<>();
		for (Document d : set)
			docs.put(d.getDocID(), d);
		assertEquals(set.size(), docs.size());
		return docs;
	}

	@Test
	public void cmc() {
		Map<String, Document> docs = read(new CMCDataHolder(), "corpus/2007ChallengeTrainData.xml");
		assertEquals(12, docs.size());
		// only the majority codes are labels
		assertEquals(new HashSet<>(Arrays.asList("786.2", "486")), docs.get("c2").getLabels());
		assertEquals("Dry cough.\nLeft lower lobe pneumonia.", docs.get("c2").getText());
		// A document with no labels gives an empty set, not null.
		assertEquals(Collections.emptySet(), docs.get("c9").getLabels());
	}

	@Test
	public void obesity() {
		// A folder path and an XML file, joined by |.
		Map<String, Document> docs = read(new ObesDocumentSet(),
				"corpus/obes/|corpus/obesity_standoff_annotations_training_all.xml");
		assertEquals(10, docs.size());
		assertEquals(new HashSet<>(Arrays.asList("asthma", "obesity")), docs.get("1").getLabels());
		assertEquals(Collections.emptySet(), docs.get("8").getLabels());
		assertEquals("no asthma. no obesity.\n", docs.get("8").getText());
		// reading again leaves no file open
		int open = new File("/proc/self/fd").list().length;
		read(new ObesDocumentSet(), "corpus/obes/|corpus/obesity_standoff_annotations_training_all.xml");
		assertEquals(open, new File("/proc/self/fd").list().length);
	}

	@Test
	public void wikipedia() {
		Map<String, Document> train = read(new WikiDocSet(), "corpus/wiki.txt|corpus/wiki_train_labels");
		assertEquals(10, train.size());
		assertEquals("Paris is a city.\n", train.get("w1").getText());
		// the last article of the file
		Map<String, Document> eval = read(new WikiDocSet(), "corpus/wiki.txt|corpus/wiki_eval_labels");
		assertEquals(5, eval.size());
		assertEquals("Nice is a city.\n", eval.get("w15").getText());
		assertEquals(Collections.singleton("city"), eval.get("w15").getLabels());
	}

	@Test
	public void reuters() {
		// The part after | picks the TRAIN or the TEST documents of the one file.
		Map<String, Document> train = read(new ReutersDocSet(), "corpus/reuters.xml|TRAIN");
		assertEquals(10, train.size());
		assertTrue(train.get("1").getText().startsWith("Acme profit up."));
		assertTrue(train.get("1").getText().endsWith("Acme profit rose."));
		Map<String, Document> test = read(new ReutersDocSet(), "corpus/reuters.xml|TEST");
		assertEquals(5, test.size());
		assertEquals(Collections.singleton("money"), test.get("15").getLabels());
	}

	@Test
	public void corpusStatistics() throws Exception {
		String out = JobsTest.stdout(() -> CorpusStat.main(new String[0]));
		// The first assertion passes the output as its message, so a failure shows what was
		// printed.
		assertTrue(out, out.contains("--------  CMC:\nSizeA: 12\nSizeB: 5\n"));
		assertTrue(out.contains("--------  OBES:\nSizeA: 10\nSizeB: 5\n"));
		assertTrue(out.contains("--------  WIKI:\nSizeA: 10\nSizeB: 5\n"));
		assertTrue(out.contains("--------  REUTERS:\nSizeA: 10\nSizeB: 5\n#words/doc: 5.6\n"));
	}

	@Test
	public void reutersFolders() throws Exception {
		// The folders are named after labels and the files after document ids; the finally block
		// empties and deletes the earn, acq and crude folders so a rerun starts without them.
		ReutersDocSet.main(new String[0]);
		try {
			assertTrue(new File("earn/1").exists() && new File("acq/6").exists());
		} finally {
			for (String label : new String[] { "earn", "acq", "crude" }) {
				for (File f : new File(label).listFiles())
					f.delete();
				new File(label).delete();
			}
		}
	}
}
