/*
 * Supplies IME candidates from the recognition results held by the RecognitionDataHolder
 * singleton. getCandidates resets the per-query state, checks the composing text against the
 * recognition result, and splits the best result into one composing segment per character on layer
 * 1. It then stores the input and returns the raw result count. The caller pulls words with
 * nextWord, which advances a cursor and has getWord build the word list lazily from the results,
 * dropping repeated texts and words the optional filter rejects. handleAction pages the session
 * given to setSession, so that setter must run before actions 1 or 2 arrive.
 */
package com.solnora.ime.chaowen.candidate;

import android.content.SharedPreferences;

import com.solnora.ime.chaowen.CandidateProvider;
import com.solnora.ime.chaowen.CandidateSession;
import com.solnora.ime.chaowen.ComposingSegment;
import com.solnora.ime.chaowen.ComposingText;
import com.solnora.ime.chaowen.DictionaryWord;
import com.solnora.ime.chaowen.WordFilter;
import com.solnora.ime.chaowen.ZH.RecognitionDataHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class VelvaliaCandidateSource implements CandidateProvider
{
	public VelvaliaCandidateSource(String preference)
	{
	}

	@Override
	public int getCandidateCount(int session)
	{
		return 0;
	}

	private int pageIndex = 0;

	private WordFilter filter = null;

	public int sourceType = 1;

	private ArrayList<DictionaryWord> words = new ArrayList<DictionaryWord>();

	private ArrayList displayList = new ArrayList();

	private ArrayList pendingList = new ArrayList();

	private HashMap seenWords = new HashMap();

	private int capsMode;

	private String inputText;

	private int cursor = 0;


	private String lowerInput = null;

	private CandidateSession session = null;

	@Override
	public int onStartInput(ComposingText text)
	{
		reset();
		return 0;
	}

	/**
	 * Caches the input and its lower-case form, which getWord uses as the reading of the first
	 * word, and classifies capitalisation: "AB" gives capsMode 1, "Ab" or "A" gives 3, "ab" gives
	 * 0. Empty input returns false and changes nothing.
	 */
	private boolean setInput(String input)
	{
		if (input.length() == 0)
			return false;
		inputText = input;
		lowerInput = input.toLowerCase();
		if (Character.isUpperCase(input.charAt(0)))
		{
			if (input.length() > 1 && Character.isUpperCase(input.charAt(1)))
			{
				capsMode = 1;
			}
			else
			{
				capsMode = 3;
			}
		}
		else
		{
			capsMode = 0;
		}
		return true;
	}

	@Override
	public boolean acceptWord(DictionaryWord word)
	{
		return true;
	}

	/**
	 * Deduplicates by text through seenWords, so a later result with the same text is dropped even
	 * if its reading differs. Words without text or refused by the filter are not recorded either.
	 */
	private boolean addWord(DictionaryWord word)
	{
		if (word.text == null || seenWords.containsKey(word.text)) {
			return false;
		}

		if (filter != null && !filter.accept(word)) {
			return false;
		}

		seenWords.put(word.text, word);
		words.add(word);
		return true;
	}

	public void setSession(CandidateSession session)
	{
		this.session = session;
	}

	public void setFilter(WordFilter filter)
	{
		this.filter = filter;
	}

	/**
	 * Clears the built words, the duplicate map and the cursor so the next nextWord call starts
	 * again from result 0; displayList and the filter are kept.
	 */
	private void reset()
	{
		words.clear();
		seenWords.clear();
		
		cursor = 0;
		lowerInput = null;
	}

	final static int MAX_WORDS = 300;

	// Builds the word list from the recognition results up to the requested index.
	private DictionaryWord getWord(int index)
	{
		if (RecognitionDataHolder.getInstance().recognitionResult.results==null)
		{
			return null;
		}
		else if (RecognitionDataHolder.getInstance().recognitionResult.results.size()==0)
		{
			return null;
		}
		else if (index>=RecognitionDataHolder.getInstance().recognitionResult.results.size())
		{
			return null;
		}
		else
		{
			// Each pass builds a word from the next result, from index on. nextWord asks for 0, 1, 2
			// in turn, so each call adds the word for its own position; a result addWord drops
			// (text already listed, or rejected by the filter) is passed over.
			int next = index;
			// With results "A", "A", "B": nextWord at 0 adds "A" and stops. At 1 the duplicate "A"
			// is dropped and "B" becomes word 1. At 2 the loop re-reads result 2, drops it as a
			// duplicate and returns null. The list never grows past MAX_WORDS.
			while (words.size()<MAX_WORDS && next<RecognitionDataHolder.getInstance().recognitionResult.results.size()) {
				if (index<words.size()) break;

				// The first word takes the typed input in lower case as its reading; later words
				// use the result's own symbols.
				if (words.size()==0)
				{
					addWord(new DictionaryWord(RecognitionDataHolder.getInstance().recognitionResult.results.get(next).getResult().trim(),lowerInput));
				}
				else
				{
					String chars = RecognitionDataHolder.getInstance().recognitionResult.results.get(next).getSymbols().trim();
					String text = RecognitionDataHolder.getInstance().recognitionResult.results.get(next).getResult().trim();
					addWord(new DictionaryWord(text,chars));
				}
				next++;

			}
			if (index>=words.size())
			{
				return null;
			}
			else
			{
				return words.get(index);
			}
		}
	}

	@Override
	public DictionaryWord nextWord()
	{
		DictionaryWord word = getWord(cursor);
		if (word == null)
			return null;
		cursor++;
		return word;
	}

	public void setSourceType(int type)
	{
		// Clears displayList when the type changes, and also when the list is already empty for
		// the same type.
		if (sourceType != type || displayList.size() == 0)
		{
			sourceType = type;
			displayList.clear();
		}
	}


	public boolean handleAction(int action)
	{
        switch (action)
        {
            case 1:
            {
                // The session is locked around the page change and unlocked afterwards; actions
                // other than 1 and 2 return false without touching the session.
                session.setLocked(true);
                session.nextPage();
                session.setLocked(false);
                break;
            }
            case 2:
            {
                session.setLocked(true);
                session.prevPage();
                session.setLocked(false);
                break;
            }
            default:
                return false;
        }
		return true;
	}


	@Override
	public void onPreferencesChanged(SharedPreferences pref)
	{

	}


	@Override
	public int getCandidates(ComposingText text, int act, int maxWords)
	{
		reset();
		if (text == null) {
			return 0;
		}

		String input = text.getText(0);

		if (input.length() == 0)
			return 0;

		if (!RecognitionDataHolder.getInstance().recognitionResult.isValidInput(input))
			return 0;

		// With no results the composing text keeps its layer and segments, and the method ends by
		// storing the input and returning 0.
		if (RecognitionDataHolder.getInstance().recognitionResult.results.size()>0)
		{
			String first = RecognitionDataHolder.getInstance().recognitionResult.results.get(0).getResult().trim();
			ComposingSegment[] segList = new ComposingSegment[first.length()];

			// One segment per character of the best result
			for (int i = 0; i < first.length();i++)
			{
				segList[i] = new ComposingSegment(String.valueOf(first.charAt(i)),i,i);
			}

			text.setLayer(1);
			text.setSegments(1, segList);
		}

		if (!setInput(text.getText(0)))
			return 0;

		// Counts raw results, which can exceed the words nextWord later yields once duplicates are
		// dropped.
		return  RecognitionDataHolder.getInstance().recognitionResult.results.size();
	}

    @Override
    public void onInit()
    {

    }

	@Override
	public void onClose()
	{

	}

	public void onRelease()
	{
		
	}
}
