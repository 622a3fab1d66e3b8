package com.lanvatec.popstarpower;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.StringWriter;
import java.util.ArrayList;

/**
 * The local ranking, best score first, kept in memory and in PopStarPower.SCORES_FILE as
 * <scores><score value="..."/></scores>. The caller must have loaded img_path+"normalFont.fnt" and
 * img_path+"You.png" before draw_local_rank is called, inside the batch's begin and end.
 */
public class ScoreTable {
	private PopStarPower _parent;
	private ArrayList<Integer> _scores = new ArrayList<Integer>();
	/** Index of the score that this table saved last, -1 when it saved none. */
	private int _lastSaved = -1;
	private String img_path;
	private TextureRegion _imgYou = null;

	/**
	 * The game keeps one table, number 0, in SCORES_FILE. A missing file gives an empty table; a
	 * parse error is printed and leaves what was read so far.
	 */
	public ScoreTable(PopStarPower parent, int table) {
		_parent = parent;
		// Picks the asset folder by screen size: width 320, exactly 480x800, and anything else
		// uses the 720 set.
		if (Gdx.graphics.getWidth() == 320)
			img_path = "data/img_320/";
		else if (Gdx.graphics.getWidth() == 480 && Gdx.graphics.getHeight() == 800)
			img_path = "data/img/";
		else
			img_path = "data/img_720/";
		try {
			FileHandle file = Gdx.files.external(PopStarPower.SCORES_FILE);
			if (file.exists()) {
				// Only score children of the root are read. A value that is not a number throws,
				// and the scores before it stay.
				Array<XmlReader.Element> scores = new XmlReader().parse(file).getChildrenByName("score");
				for (int i = 0; i < scores.size; i++)
					_scores.add(Integer.parseInt(scores.get(i).getAttribute("value")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the score behind every score that is at least as high, then writes the whole table.
	 */
	public void saveScore(int score) {
		// Steps past every score at least as high, so a tie goes after the older equal scores. For
		// example, 700 into [900, 700] lands at index 2.
		int i = 0;
		while (i < _scores.size() && _scores.get(i) >= score)
			i++;
		_scores.add(i, score);
		// Only a save made through this table is marked. A table that has only read the file marks
		// no row.
		_lastSaved = i;
		try {
			StringWriter writer = new StringWriter();
			XmlWriter xml = new XmlWriter(writer).element("scores");
			for (int s : _scores)
				xml = xml.element("score").attribute("value", "" + s).pop();
			xml.pop();
			// Rewrites the whole file. A failed write is printed, and the new score stays in
			// memory.
			Gdx.files.external(PopStarPower.SCORES_FILE).writeString(writer.toString(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int readHighScore() {
		// 0 when the table has neither read nor saved a score.
		return _scores.isEmpty() ? 0 : _scores.get(0);
	}

	/**
	 * Draws up to rows lines downward from y: the rank at x and the score ending at x_end, with
	 * You.png just right of the score that this table saved last.
	 */
	public void draw_local_rank(int x, int y, int x_end, int rows) {
		SpriteBatch batch = _parent.getSpriteBatch();
		BitmapFont font = _parent.getAssetManager().get(img_path + "normalFont.fnt", BitmapFont.class);
		// The table is made after its state's assets have loaded, so the region is cut once.
		if (_imgYou == null) {
			_imgYou = new TextureRegion(_parent.getAssetManager().get(img_path + "You.png", Texture.class));
			_imgYou.flip(false, true);
		}
		// Rows are two font line heights apart, so row 3 sits at y + 3 * 2 * lineHeight.
		float line = font.getLineHeight() * 2;
		// Resets the tint so that a colour left by earlier draws does not tint the You mark.
		batch.setColor(1, 1, 1, 1);
		for (int i = 0; i < rows && i < _scores.size(); i++) {
			float row_y = y + i * line;
			font.draw(batch, (i + 1) + ".", x, row_y);
			// Right-aligned in a width of x_end - x, so the last digit ends at x_end.
			font.draw(batch, "" + _scores.get(i), x, row_y, x_end - x, Align.right, false);
			// A saved score ranked below rows is never marked.
			if (i == _lastSaved)
				batch.draw(_imgYou, x_end + 4, row_y);
		}
	}
}
