/*
 * Provides fixed-point math and per-frame drawing for several effects on a 240 x 320 canvas: an
 * animated 16 x 16 wave grid drawn as shaded or textured triangles, wind-driven particles, a
 * gradient-colored image decoded from packed scene data, and spark bursts. A quarter-wave sine
 * table, filled by initSineTable from a Taylor series, feeds sin and cos, which the wave and spark
 * effects use, so it has to be filled before they run. Most working values live in shared static
 * or instance fields rather than locals, so the methods are not reentrant and helpers such as
 * powFixed24, powFixed16 and factorial overwrite each other's accumulators. Each effect is set up
 * once (initPalette, initParticles, initScroll, loadTexture, loadSceneData) and then advanced and
 * drawn by its update and draw methods.
 */
package com.torvato.novusapp;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneEffects
{
	/**
	 * Sine over one quarter turn in 16.16 fixed point; sin and cos mirror and negate it for the
	 * other three quarters.
	 */
	private static int sinTable[] = new int[1024];

	static int tableIdx;
	/**
	 * Table angle increment per entry, in 8.24 fixed-point radians: 25735 * 1024 / 2^24 is about
	 * 1.5708, so 1024 entries span 0 to just under pi/2. angleAccum carries the running angle and
	 * starts at 0.
	 */
	static int angleStep = 25735;
	static int angleAccum = 0;
	static int maskedAngle;
	static int quarterIdx;
	
	static int sinResult;

	/**
	 * Number of Taylor terms after x that sineSeries adds: the powers 3, 5, 7, 9 and 11, so 11! is
	 * the largest factorial needed and fits easily in a long.
	 */
	static int seriesTerms = 5;
	static int termIdx;

	static long seriesSign;
	static long seriesPow;
	static long seriesSum;

	/**
	 * Loop counter and accumulator shared by factorial, powFixed24 and powFixed16; each call
	 * overwrites them, so a caller must use one result before starting the next call.
	 */
	static int powIndex = 0;
	static long factBase = 0;
	static long acc = 0;

	static long numer;
	static long denom;
	static long quotient;

	/**
	 * Scratch state for angleOf, atanFixed and besselTerm; kIdx and sumAcc hold the series index
	 * and the running arctangent sum.
	 */
	static long besselSign;
	static long recip;
	static long kIdx;
	static long sumAcc;
	static long powTerm;
	static long besselVal;

	/**
	 * Number of wave color sets; it sizes tileColors, phaseA and phaseB, so set indices passed to
	 * drawWaves must stay below it.
	 */
	public static int waveCount = 6;

	/**
	 * 16 x 16 grid indexed [col][row][axis]; vertex holds model-space x, y, z for the current
	 * frame and projected holds the rotated, depth-scaled screen positions, with z kept for
	 * lighting.
	 */
	int vertex[][][]			= new int[16][16][3];
	int projected[][][]			= new int[16][16][3];
	/**
	 * Per set and cell: [0] picks the diagonal that splits the cell (0 joins (col+1,row) to
	 * (col,row+1), otherwise (col,row) to (col+1,row+1)); [1] and [2] are the RGB colors of the
	 * first and second triangle.
	 */
	int tileColors[][][][] 		= new int[waveCount][16][16][3];
	int setIndex				= 0;
	int row;
	int col;
	int tmpX;
	int shade;
	/**
	 * Per-set phases, in 4096-per-turn angle units, for the column and row cosine waves.
	 */
	int phaseA[]				= new int[waveCount];
	int phaseB[]				= new int[waveCount];
	int red;
	int green;
	int blue;
	int color;

	/**
	 * Each particle row: [0],[1] current x, y and [3],[4] previous x, y in 16.16 fixed point,
	 * [6],[7] velocity per step, [9] remaining life (0 or less marks the slot free for respawn),
	 * [10] line color and [11] square size in pixels.
	 */
	public static int particles[][] = new int[256][12];

	public static int particleCount = 128;
	/**
	 * Wind velocity in 16.16 pixels per step; initParticles randomises windX and resets windY to 8
	 * pixels per step downward.
	 */
	public static int windX = -1 << 16;
	public static int windY = 8 << 16;
	/**
	 * 0 draws particles as colored streaks and runs three movement passes per update; any other
	 * value draws white squares and runs one pass.
	 */
	static int particleMode = 0;

	int rnd;
	int pIdx;
	int pass;
	int passes = 3;

	int slope1;
	int slope2;
	int slope3;

	int yy;
	int xa;
	int xb;
	int xc;

	int vx0;
	int vy0;
	int vx1;
	int vy1;
	int vx2;
	int vy2;

	int tx;
	int ty;
	int tu;
	int tv;

	int vu0;
	int vv0;
	int vu1;
	int vv1;
	int vu2;
	int vv2;

	int uSlope1;
	int uSlope2;
	int uSlope3;

	int ua;
	int ub;
	int uc;

	int vSlope1;
	int vSlope2;
	int vSlope3;

	int va;
	int vb;
	int vc;

	int uStep;
	int vStep;

	int spanLen;
	int px;

	int uPos;
	int vPos;

	int xRight;
	int xLeft;

	int uLeft;
	int vLeft;

	int uRight;
	int vRight;

	/**
	 * One row of texels for drawTextureSpan; its 240 entries bound the clipped span length.
	 */
	int spanBuffer[] = new int[240];
	/**
	 * Texture pixel arrays by id; drawTextureSpan reads them as 128 x 128 with wrapping, so a
	 * texture used for drawing needs at least 16384 entries.
	 */
	int textures[][] = new int[16][];

	/**
	 * Scroller state set by initScroll and advanced by drawScroller: posX and posY are 16.16 draw
	 * positions, velX and velY their per-frame change, and state with stateTick drives the in,
	 * hold, out and finished phases.
	 */
	static int stepX;
	static int stepY;
	static int posX;
	static int posY;
	static int velX;
	static int velY;
	static int state;
	static int stateTick;
	static int stateTicks;
	static int mode;
	static int colorA;
	static int colorB;
	static int colorC;
	static int colorD;
	static int offX;
	static int offY;
	static int remX;
	static int remY;
	static int width;
	static int height;
	static int rowIdx;
	/**
	 * Decoder state for drawRleRows: cmd is the current data word, opcode its top byte, runStart
	 * and runLen the target span, and bitWord and bitMask the packed pixel bits being consumed
	 * from least significant upward.
	 */
	static int cmd;
	static int runLen;
	static int runStart;
	static int bitMask;
	static int bitWord;
	static int opcode;
	static int fillColor = 0xFF00FF;
	static int runIdx;
	static int bitSet;
	static int pixel;
	static int prevPixel;
	/**
	 * Gradient channels for drawRleRows, each shifted left 16 so the per-row step keeps a
	 * fraction; the top* values give the set-bit color and the bot* values the clear-bit color.
	 */
	static int topRed;
	static int topBlue;
	static int topGreen;
	static int topRedEnd;
	static int topBlueEnd;
	static int topGreenEnd;
	static int topRedStep;
	static int topBlueStep;
	static int topGreenStep;
	static int botRed;
	static int botBlue;
	static int botGreen;
	static int botRedEnd;
	static int botBlueEnd;
	static int botGreenEnd;
	static int botRedStep;
	static int botBlueStep;
	static int botGreenStep;
	static int curTopRed;
	static int curTopBlue;
	static int curTopGreen;
	static int curTopPixel;
	static int curBotRed;
	static int curBotBlue;
	static int curBotGreen;
	static int curBotPixel;
	/**
	 * Read position in the current sceneData row, shared by loadSceneData and drawRleRows.
	 */
	static int dataPos;
	/**
	 * ARGB pixels of the row drawRleRows is building; it is not cleared between rows, so columns
	 * that no run writes keep the previous row's values.
	 */
	static int lineBuffer[] = new int[240];
	/**
	 * Up to three images of 3500 big-endian ints each, as read by loadSceneData; words 3 and 4 are
	 * the width and height, and drawing commands start at word 5.
	 */
	static int sceneData[][] = new int[3][3500];

	/**
	 * Each spark row: [0],[1] position and [3],[4] velocity in 16.16, [2] reset to 0 on spawn and
	 * advanced by [5], [6] remaining life, [7] size, [8] core color and [9] dimmed halo color.
	 * Bursts use four 128-slot blocks starting at 0, 128, 256 and 384.
	 */
	int sparks[][]		= new int[512][10];
	int burstColor0		= 16777215;
	int burstColor1 	= 16711680;
	int burstColor2 	= 16711935;
	int burstColor3 	= 65535;
	int sparkIdx;
	int randAngle;
	int speed;
	/**
	 * Count of slots whose life is above 0, kept in step by spawnSparks and updateSparkBursts.
	 */
	int activeSparks 	= 0;
	int dimR;
	int dimB;
	int dimG;
	/**
	 * Added to each spark's y velocity every tick: 2048 in 16.16 is 1/32 pixel per tick squared.
	 */
	int gravity 		= 2048;
	/**
	 * Countdowns for the four burst blocks; each fires its burst on the tick it steps down to 1.
	 */
	int burstTimer0 	= 0;
	int burstTimer1 	= 0;
	int burstTimer2	 	= 0;
	int burstTimer3 	= 0;
	int burstType;
	
	/**
	 * Fills sinTable by evaluating sineSeries at 0, angleStep, 2 * angleStep and so on; until this
	 * runs, sin and cos return 0 for every angle.
	 */
	public static final void initSineTable()
	{
		tableIdx = 0;

		while (tableIdx < 1024)
		{
			sinTable[tableIdx] = sineSeries(angleAccum);
			angleAccum += angleStep;
			tableIdx++;
		}
	}

	public static final int cos(int theta)
	{
		// Uses cos(t) = -sin(t - 1024): each branch below is the matching sin branch with its sign
		// flipped. Example: theta 0 masks to 3072 with quarter index 0, so the last branch returns
		// sinTable[1023], about 65536 (1.0).
		maskedAngle = (theta - 1024) & 0xFFF;
		quarterIdx = maskedAngle & 0x3FF;

		if (maskedAngle < 1024)
		{
			sinResult = -sinTable[quarterIdx];
		}
		else if (maskedAngle < 2048)
		{
			sinResult = -sinTable[1023 - quarterIdx];
		}
		else if (maskedAngle < 3072)
		{
			sinResult = sinTable[quarterIdx];
		}
		else if (maskedAngle < 4096)
		{
			sinResult = sinTable[1023 - quarterIdx];
		}

		return sinResult;
	}

	public static final int sin(int theta)
	{
		// Angles are 4096 units per turn and wrap with & 0xFFF, so negative input works too; the
		// top two of the twelve bits pick the quadrant and the low ten bits the table index,
		// mirrored in the second and fourth quadrants. Example: theta 1024 gives quarter index 0
		// in the second quadrant and returns sinTable[1023], about 1.0.
		maskedAngle = theta & 0xFFF;
		quarterIdx = maskedAngle & 0x3FF;

		if (maskedAngle < 1024)
		{
			sinResult = sinTable[quarterIdx];
		}
		else if (maskedAngle < 2048)
		{
			sinResult = sinTable[1023 - quarterIdx];
		}
		else if (maskedAngle < 3072)
		{
			sinResult = -sinTable[quarterIdx];
		}
		else if (maskedAngle < 4096)
		{
			sinResult = -sinTable[1023 - quarterIdx];
		}

		return sinResult;
	}

	/**
	 * Evaluates x - x^3/3! + x^5/5! - ... up to x^11/11! with x in 8.24 fixed-point radians, then
	 * shifts right 8 to return 16.16; powFixed24 rounds each power down on every multiply before
	 * the factorial divides it.
	 */
	private static int sineSeries(long x)
	{
		seriesPow = 3;
		seriesSign = -1;
		seriesSum = x;
		termIdx = 0;

		while (termIdx < seriesTerms)
		{
			// Java evaluates powFixed24 fully before factorial starts, so factorial reusing acc
			// and powIndex does not disturb this term.
			seriesSum += seriesSign
					* (powFixed24(x, seriesPow) / factorial(seriesPow));
			seriesPow += 2;
			seriesSign *= -1;
			termIdx++;
		}

		return (int) (seriesSum >> 8);
	}

	/**
	 * Multiplies n, n - 1, ..., 1 into acc; n of 0 or less returns 1.
	 */
	private static long factorial(long n)
	{
		factBase = n;
		acc = 1;
		powIndex = 0;

		while (powIndex < n)
		{
			acc *= factBase;
			factBase--;
			powIndex++;
		}

		return acc;
	}

	/**
	 * Raises an 8.24 fixed-point base to an integer power by repeated multiply and shift right 24;
	 * an exponent of 0 or 1 returns base unchanged, not 1.0.
	 */
	public static final long powFixed24(long base, long exp)
	{
		acc = base;

		if (exp > 1)
		{
			powIndex = 1;

			while (powIndex < exp)
			{
				acc = (acc * base) >> 24;
				powIndex++;
			}
		}

		return acc;
	}

	/**
	 * Returns the direction of (dx, dy) in 4096-per-turn units, measured from +x toward +y.
	 * Axis-aligned vectors take the early exits, which also keep the division below off a zero dy;
	 * (0, 0) returns 2048.
	 */
	public static final int angleOf(int dx, int dy)
	{
		if (dy == 0)
		{
			if (dx > 0)
			{
				return 0;
			}
			else
			{
				return 2048;
			}
		}
		else if (dx == 0)
		{
			if (dy > 0)
			{
				return 1024;
			}
			else
			{
				return 3072;
			}
		}

		numer = dx;
		denom = dy;
		// Ratio dx / dy in 16.16; the angle is a quarter turn (dy > 0) or three quarters (dy < 0)
		// minus atan(dx / dy). Example: dx = dy gives 65536, the top of atanFixed's direct range,
		// and the result is 531 against an ideal 512, because ten series terms fall short of
		// atan(1).
		quotient = (numer << 16) / denom;

		if (dy > 0)
		{
			return 1024 - atanFixed(quotient);
		}
		else
		{
			return 3072 - atanFixed(quotient);
		}
	}

	/**
	 * Returns term k of the arctangent series, (-1)^k x^(2k+1) / (2k+1), with x and the result in
	 * 16.16 fixed point.
	 */
	public static final long besselTerm(long x, long order)
	{
		if ((order & 1) == 1)
		{
			besselSign = -1;
		}
		else
		{
			besselSign = 1;
		}

		powTerm = powFixed16(x, 2 * order + 1);
		powTerm *= besselSign;

		besselVal = powTerm / (2 * order + 1);

		return besselVal;
	}

	/**
	 * Returns atan(x) for a 16.16 ratio in 4096-per-turn units. Inside about -1..1 it sums ten
	 * series terms; outside it uses atan(x) = +-pi/2 - atan(1/x), with 102944 as pi/2 in 16.16 and
	 * 0x100000000 / x as 1/x. The division by 101 turns 16.16 radians into angle units: a radian
	 * is 4096 / (2 pi), about 652 units, and 65536 / 652 is about 101.
	 */
	public static final int atanFixed(long x)
	{
		// The range is uneven: x of -65536 takes the reciprocal branch, where 1/x is again -65536.
		if (x >= -65535 && x <= 65536)
		{
			sumAcc = 0;
			kIdx = 0;

			while (kIdx < 10)
			{
				sumAcc += besselTerm(x, kIdx);
				kIdx++;
			}
		}
		else
		{
			recip = 0x100000000L / x;
			sumAcc = 0;
			kIdx = 0;

			while (kIdx < 10)
			{
				sumAcc += besselTerm(recip, kIdx);
				kIdx++;
			}

			if (sumAcc < 0)
			{
				sumAcc = -102944 - sumAcc;
			}
			else
			{
				sumAcc = 102944 - sumAcc;
			}
		}

		sumAcc /= 101;

		return (int) sumAcc;
	}

	/**
	 * Same repeated multiply as powFixed24 but for 16.16 values; with |x| at most about 1.0, each
	 * product stays far within a long even at the power 19 atanFixed reaches.
	 */
	private static long powFixed16(long base, long exp)
	{
		acc = base;

		if (exp > 1)
		{
			powIndex = 1;

			while (powIndex < exp)
			{
				acc = (acc * base) >> 16;
				powIndex++;
			}
		}

		return acc;
	}

	/**
	 * Integer square root by Newton's iteration starting from n, stopping once the estimate stops
	 * decreasing, which leaves floor(sqrt(n)). Example: 10 goes 10, 5, 3, then (3 + 10 / 3) / 2 =
	 * 3 ends the loop. Unlike most of the class, it keeps its state in locals.
	 */
	public final int squareRoot(int n)
	{
		int test;
		int sample = n;

		if (sample < 0)
		{
			throw new IllegalArgumentException(
					"Negative argument to squareRoot");
		}
		else if (sample == 0)
		{
			return sample;
		}
		else
		{
			do
			{
				test = sample;
				sample = (sample + n / test) >> 1;
			}
			while (sample < test && sample > 0);
		}

		return sample;
	}

	/**
	 * Gives each set random starting wave phases and fills tileColors for sets 0 to 5. Its loops
	 * use the row and col fields that drawWaves also uses, so it must not run in the middle of a
	 * draw.
	 */
	public final void initPalette()
	{
		for (row = 0; row < waveCount; row++)
		{
			phaseA[row] = Engine.random(4095);
			phaseB[row] = Engine.random(4095);
		}

		setIndex = 0;

		// Set 0: white cells (16777215, 0xFFFFFF) with a red (16711680, 0xFF0000) cross along rows
		// 7 to 9 and columns 7 and 8.
		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				tileColors[setIndex][col][row][0] = 0;
				tileColors[setIndex][col][row][1] = 16777215;
				tileColors[setIndex][col][row][2] = 16777215;

				if (row == 7 || row == 8 || row == 9)
				{
					tileColors[setIndex][col][row][1] = 16711680;
					tileColors[setIndex][col][row][2] = 16711680;
				}

				if (col == 7 || col == 8)
				{
					tileColors[setIndex][col][row][1] = 16711680;
					tileColors[setIndex][col][row][2] = 16711680;
				}
			}
		}

		// Set 1: a 0x0040FF (16639) background with white stripes along both diagonals.
		setIndex = 1;

		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				tileColors[setIndex][col][row][0] = 0;
				tileColors[setIndex][col][row][1] = 16639;
				tileColors[setIndex][col][row][2] = 16639;
			}
		}

		// The main diagonal (col, col) and the anti-diagonal (col, 14 - col) turn white; their
		// horizontal neighbours get one white and one background triangle so the stripe edges run
		// along cell diagonals, and the main-diagonal neighbours also switch to split 1.
		for (col = 0; col < vertex.length; col++)
		{
			row = col;
			tileColors[setIndex][col][row][1] = 16777215;
			tileColors[setIndex][col][row][2] = 16777215;

			// At the grid edges 14 - row becomes -1 for row 15, and col - 1 or col + 1 leaves
			// 0..15 for col 0 or 15; those writes throw ArrayIndexOutOfBoundsException and the
			// empty catch skips just that cell.
			try
			{
				tileColors[setIndex][col][14 - row][1] = 16777215;
				tileColors[setIndex][col][14 - row][2] = 16777215;
			}
			catch (Exception e)
			{
			}

			try
			{
				tileColors[setIndex][col + 1][row][0] = 1;
				tileColors[setIndex][col + 1][row][2] = 16777215;
				tileColors[setIndex][col + 1][row][1] = 16639;
			}
			catch (Exception e)
			{
			}

			try
			{
				tileColors[setIndex][col - 1][row][0] = 1;
				tileColors[setIndex][col - 1][row][2] = 16639;
				tileColors[setIndex][col - 1][row][1] = 16777215;
			}
			catch (Exception e)
			{
			}

			try
			{
				tileColors[setIndex][col + 1][14 - row][1] = 16777215;
				tileColors[setIndex][col + 1][14 - row][2] = 16639;
			}
			catch (Exception e)
			{
			}

			try
			{
				tileColors[setIndex][col - 1][14 - row][1] = 16639;
				tileColors[setIndex][col - 1][14 - row][2] = 16777215;
			}
			catch (Exception e)
			{
			}
		}

		// Resets the centre cell and its four neighbours to plain white with split 0, overriding
		// what the diagonal pass wrote there.
		tileColors[setIndex][7][7][0] = 0;
		tileColors[setIndex][7][7][2] = 16777215;
		tileColors[setIndex][7][7][1] = 16777215;

		tileColors[setIndex][8][7][0] = 0;
		tileColors[setIndex][8][7][2] = 16777215;
		tileColors[setIndex][8][7][1] = 16777215;

		tileColors[setIndex][6][7][0] = 0;
		tileColors[setIndex][6][7][2] = 16777215;
		tileColors[setIndex][6][7][1] = 16777215;

		tileColors[setIndex][7][6][0] = 0;
		tileColors[setIndex][7][6][2] = 16777215;
		tileColors[setIndex][7][6][1] = 16777215;

		tileColors[setIndex][7][8][0] = 0;
		tileColors[setIndex][7][8][2] = 16777215;
		tileColors[setIndex][7][8][1] = 16777215;

		// Set 2: dark grey 0x202020 cells with a yellow 0xFFFF00 cross in the same rows and
		// columns as set 0.
		setIndex = 2;

		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				tileColors[setIndex][col][row][0] = 0;
				tileColors[setIndex][col][row][1] = 2105376;
				tileColors[setIndex][col][row][2] = 2105376;

				if (row == 7 || row == 8 || row == 9)
				{
					tileColors[setIndex][col][row][1] = 16776960;
					tileColors[setIndex][col][row][2] = 16776960;
				}

				if (col == 7 || col == 8)
				{
					tileColors[setIndex][col][row][1] = 16776960;
					tileColors[setIndex][col][row][2] = 16776960;
				}
			}
		}

		// Sets 3 to 5 are three vertical bands split at columns 6 and 10; they differ only in the
		// outer band colors, and the middle band is white in each.
		setIndex = 3;

		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				tileColors[setIndex][col][row][0] = 0;

				if (col < 6)
				{
					tileColors[setIndex][col][row][1] = 3315970;
					tileColors[setIndex][col][row][2] = 3315970;
				}

				if (col >= 6 && col < 10)
				{
					tileColors[setIndex][col][row][1] = 16777215;
					tileColors[setIndex][col][row][2] = 16777215;
				}

				if (col >= 10)
				{
					tileColors[setIndex][col][row][1] = 16672257;
					tileColors[setIndex][col][row][2] = 16672257;
				}
			}
		}

		setIndex = 4;

		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				tileColors[setIndex][col][row][0] = 0;

				if (col < 6)
				{
					tileColors[setIndex][col][row][1] = 49152;
					tileColors[setIndex][col][row][2] = 49152;
				}

				if (col >= 6 && col < 10)
				{
					tileColors[setIndex][col][row][1] = 16777215;
					tileColors[setIndex][col][row][2] = 16777215;
				}

				if (col >= 10)
				{
					tileColors[setIndex][col][row][1] = 16711680;
					tileColors[setIndex][col][row][2] = 16711680;
				}
			}
		}

		setIndex = 5;

		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				tileColors[setIndex][col][row][0] = 0;

				if (col < 6)
				{
					tileColors[setIndex][col][row][1] = 255;
					tileColors[setIndex][col][row][2] = 255;
				}

				if (col >= 6 && col < 10)
				{
					tileColors[setIndex][col][row][1] = 16777215;
					tileColors[setIndex][col][row][2] = 16777215;
				}

				if (col >= 10)
				{
					tileColors[setIndex][col][row][1] = 16711680;
					tileColors[setIndex][col][row][2] = 16711680;
				}
			}
		}
	}

	/**
	 * Animates and draws color set setIndex as a 16 x 16 height field of flat-shaded triangles
	 * centred on (xPos, yPos). Each call advances the set's two phases, rebuilds vertex, rotates
	 * by pitch then roll, scales for depth and fills two triangles per cell; set 2 goes to
	 * drawWavesQuads instead. Scale arguments are 16.16 (65536 = 1.0), and the setIndex parameter
	 * hides the field of the same name.
	 */
	public final void drawWaves(Graphics graphics, int setIndex, int xPos,
			int yPos, int pitch, int yaw, int roll, int scaleX, int scaleY,
			int scaleZ)
	{
		if (setIndex == 2)
		{
			drawWavesQuads(graphics, setIndex, xPos, yPos, pitch, yaw, roll,
					scaleX, scaleY, scaleZ);
			return;
		}

		// Phases advance 80 and 120 units a frame and wrap at 4096, one full turn.
		phaseA[setIndex] += 80;
		phaseA[setIndex] = phaseA[setIndex] & 4095;
		phaseB[setIndex] += 120;
		phaseB[setIndex] = phaseB[setIndex] & 4095;

		// Wave Generation
		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				// Grid points sit 16 units apart, centred on 0: col 0 gives -128 + 0 + 8 = -120
				// and col 15 gives 120.
				vertex[col][row][0] = -(vertex.length << 3) + (col << 4) + 16 / 2;
				vertex[col][row][1] = -(vertex[0].length << 3) + (row << 4) + 16 / 2;

				// Height is the sum of a column wave and a row wave, each a 16.16 cosine shifted
				// right 11, so each adds -32..32 and z spans about -64..64.
				vertex[col][row][2] = (cos((450 * col + phaseA[setIndex]) & 4095) >> 11)
						+ (cos((300 * row + phaseB[setIndex]) & 4095) >> 11);

				vertex[col][row][0] = (vertex[col][row][0] * scaleX) >> 16;
				vertex[col][row][1] = (vertex[col][row][1] * scaleY) >> 16;
				vertex[col][row][2] = (vertex[col][row][2] * scaleZ) >> 16;

				// 43691 / 65536 is about 2/3, flattening y after the caller's scale.
				vertex[col][row][1] = (vertex[col][row][1] * 43691) >> 16;
			}
		}

		// Rotation calculations
		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				// Rotation by pitch in the x-y plane; sin and cos are 16.16, so the shift right 16
				// brings results back to pixel units.
				projected[col][row][0] = ((vertex[col][row][0] * cos(pitch)
						- vertex[col][row][1] * sin(pitch)) >> 16);
				projected[col][row][1] = ((vertex[col][row][0] * sin(pitch)
						+ vertex[col][row][1] * cos(pitch)) >> 16);
				projected[col][row][2] = vertex[col][row][2];
			}
		}

		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				// Rotation by roll in the x-z plane; tmpX holds the new x until the new z, which
				// still needs the old x, is computed.
				tmpX = (int) ((projected[col][row][0] * cos(roll)
						- projected[col][row][2] * sin(roll)) >> 16);
				projected[col][row][2] = (int) ((projected[col][row][0]
						* sin(roll) + projected[col][row][2] * cos(roll)) >> 16);
				projected[col][row][0] = tmpX;
			}
		}

		// Projection to 2D
		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				// Depth scale (256 - z) / 256 in 16.16: z 0 keeps the size and z 64 shrinks it to
				// 3/4, so higher points pull toward the origin before the offset is added.
				shade = (256 - projected[col][row][2]) * 256;
				projected[col][row][0] = (projected[col][row][0] * shade) >> 16;
				projected[col][row][1] = (projected[col][row][1] * shade) >> 16;

				projected[col][row][0] += xPos;
				projected[col][row][1] += yPos;
			}
		}

		// Render Waves
		for (col = vertex.length - 2; col >= 0; col--)
		{
			for (row = 0; row < vertex[0].length - 1; row++)
			{
				// DRAW FIRST TRIANGLE OF QUAD
				color = tileColors[setIndex][col][row][1];

				// FAKE LIGHT
				shade = (projected[col + 1][row][2] - projected[col][row][2]) << 3;
				// Brightness comes from the height rise toward col + 1 and toward row + 1, each
				// times 8, then is clamped to 127..256: a flat cell gives 128 + 127 = 255, and
				// rises of 2 and 3 give 40, so shade = 128 - 40 + 127 = 215. Rising slopes darken
				// and falling ones brighten.
				shade += (projected[col][row + 1][2] - projected[col][row][2]) << 3;
				shade = 128 - shade;

				if (shade < 0)
				{
					shade = 0;
				}

				shade += 127;

				if (shade > 256)
				{
					shade = 256;
				}

				// Each channel is scaled by shade / 256, so 256 keeps the color and 127 roughly
				// halves it.
				red = ((color & 0xFF0000) >> 16);
				red = (red * shade) >> 8;
				red = red & 0xFF;

				green = ((color & 0x00FF00) >> 8);
				green = (green * shade) >> 8;
				green = green & 0xFF;

				blue = (color & 0x0000FF);
				blue = (blue * shade) >> 8;
				blue = blue & 0xFF;

				color = (red << 16) | (green << 8) | blue;

				graphics.setColor(color);

				// Split 0 draws (col,row), (col+1,row), (col,row+1); split 1 uses the other
				// diagonal.
				if (tileColors[setIndex][col][row][0] == 0)
				{
					graphics.fillTriangle(projected[col][row][0],
							projected[col][row][1], projected[col + 1][row][0],
							projected[col + 1][row][1],
							projected[col][row + 1][0],
							projected[col][row + 1][1]);
				}
				else
				{
					graphics.fillTriangle(projected[col][row][0],
							projected[col][row][1], projected[col + 1][row][0],
							projected[col + 1][row][1],
							projected[col + 1][row + 1][0],
							projected[col + 1][row + 1][1]);
				}

				// DRAW SECOND TRIANGLE
				color = tileColors[setIndex][col][row][2];
				// The second triangle reuses the first triangle's shade but takes its own color
				// from slot [2].
				red = ((color & 0xFF0000) >> 16);
				red = (red * shade) >> 8;
				red = red & 0xFF;

				green = ((color & 0x00FF00) >> 8);
				green = (green * shade) >> 8;
				green = green & 0xFF;

				blue = (color & 0x0000FF);
				blue = (blue * shade) >> 8;
				blue = blue & 0xFF;

				color = (red << 16) | (green << 8) | blue;
				graphics.setColor(color);

				// With split 0 this covers the opposite half of the cell, (col+1,row),
				// (col+1,row+1), (col,row+1).
				if (tileColors[setIndex][col][row][0] == 0)
				{
					graphics.fillTriangle(projected[col + 1][row][0],
							projected[col + 1][row][1],
							projected[col + 1][row + 1][0],
							projected[col + 1][row + 1][1],
							projected[col][row + 1][0],
							projected[col][row + 1][1]);
				}
				else
				{
					graphics.fillTriangle(projected[col][row][0],
							projected[col][row][1],
							projected[col + 1][row + 1][0],
							projected[col + 1][row + 1][1],
							projected[col][row + 1][0],
							projected[col][row + 1][1]);
				}
			}
		}
	}

	/**
	 * Builds, rotates and projects the grid exactly as drawWaves does, but draws texture 0 across
	 * 2 x 2 cell blocks, two textured triangles per block, so texture 0 has to be loaded with
	 * loadTexture first.
	 */
	public final void drawWavesQuads(Graphics graphics, int setIndex, int xPos,
			int yPos, int pitch, int yaw, int roll, int scaleX, int scaleY,
			int scaleZ)
	{
		phaseA[setIndex] += 80;
		phaseA[setIndex] = phaseA[setIndex] & 4095;
		phaseB[setIndex] += 120;
		phaseB[setIndex] = phaseB[setIndex] & 4095;

		// Wave Generation
		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				vertex[col][row][0] = -(vertex.length << 3) + (col << 4) + 16 / 2;
				vertex[col][row][1] = -(vertex[0].length << 3) + (row << 4) + 16 / 2;

				vertex[col][row][2] = (cos((450 * col + phaseA[setIndex]) & 4095) >> 11)
						+ (cos((300 * row + phaseB[setIndex]) & 4095) >> 11);

				vertex[col][row][0] = (vertex[col][row][0] * scaleX) >> 16;
				vertex[col][row][1] = (vertex[col][row][1] * scaleY) >> 16;
				vertex[col][row][2] = (vertex[col][row][2] * scaleZ) >> 16;

				vertex[col][row][1] = (vertex[col][row][1] * 43691) >> 16;
			}
		}

		// Rotation calculations
		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				projected[col][row][0] = ((vertex[col][row][0] * cos(pitch)
						- vertex[col][row][1] * sin(pitch)) >> 16);
				projected[col][row][1] = ((vertex[col][row][0] * sin(pitch)
						+ vertex[col][row][1] * cos(pitch)) >> 16);
				projected[col][row][2] = vertex[col][row][2];
			}
		}

		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				tmpX = (int) ((projected[col][row][0] * cos(roll)
						- projected[col][row][2] * sin(roll)) >> 16);
				projected[col][row][2] = (int) ((projected[col][row][0]
						* sin(roll) + projected[col][row][2] * cos(roll)) >> 16);
				projected[col][row][0] = tmpX;
			}
		}

		// Projection to 2D
		for (row = 0; row < vertex[0].length; row++)
		{
			for (col = 0; col < vertex.length; col++)
			{
				shade = (256 - projected[col][row][2]) * 256;
				projected[col][row][0] = (projected[col][row][0] * shade) >> 16;
				projected[col][row][1] = (projected[col][row][1] * shade) >> 16;

				projected[col][row][0] += xPos;
				projected[col][row][1] += yPos;
			}
		}

		// Render Waves
		for (col = vertex.length - 2; col >= 0; col -= 2)
		{
			for (row = 0; row < vertex[0].length - 1; row += 2)
			{
				// DRAW FIRST TRIANGLE
				color = tileColors[setIndex][col][row][1];

				// FAKE LIGHT
				shade = (projected[col + 1][row][2] - projected[col][row][2]) << 3;
				shade += (projected[col][row + 1][2] - projected[col][row][2]) << 3;
				shade = 128 - shade;

				if (shade < 0)
				{
					shade = 0;
				}

				shade += 127;

				if (shade > 256)
				{
					shade = 256;
				}

				red = ((color & 0xFF0000) >> 16);
				red = (red * shade) >> 8;
				red = red & 0xFF;

				green = ((color & 0x00FF00) >> 8);
				green = (green * shade) >> 8;
				green = green & 0xFF;

				blue = (color & 0x0000FF);
				blue = (blue * shade) >> 8;
				blue = blue & 0xFF;

				color = (red << 16) | (green << 8) | blue;

				graphics.setColor(color);

				// When col or row is 14, col + 2 or row + 2 is 16, past the grid; the array read
				// throws while the arguments are built, so nothing is drawn for that block and the
				// catch moves on.
				try
				{
					fillTexturedTriangle(
							graphics,
							0,
							(int) (projected[col][row][0]),
							(int) (projected[col][row][1]),
							(int) (col << 3),
							(int) (row << 2),
							(int) (projected[col + 2][row][0]),
							(int) (projected[col + 2][row][1]),
							(int) ((col << 3) + 16),
							(int) (row << 2),
							(int) (projected[col][row + 2][0]),
							(int) (projected[col][row + 2][1]),
							(int) (col << 3),
							(int) ((row << 2) + 8));
				}
				catch (Exception e)
				{
				}

				// DRAW SECOND TRIANGLE
				color = tileColors[setIndex][col][row][2];
				red = ((color & 0xFF0000) >> 16);
				red = (red * shade) >> 8;
				red = red & 0xFF;

				green = ((color & 0x00FF00) >> 8);
				green = (green * shade) >> 8;
				green = green & 0xFF;

				blue = (color & 0x0000FF);
				blue = (blue * shade) >> 8;
				blue = blue & 0xFF;

				color = (red << 16) | (green << 8) | blue;
				graphics.setColor(color);

				try
				{
					fillTexturedTriangle(
							graphics,
							0,
							(int) (projected[col + 2][row][0]),
							(int) (projected[col + 2][row][1]),
							(int) ((col << 3) + 16),
							(int) (row << 2),
							(int) (projected[col + 2][row + 2][0]),
							(int) (projected[col + 2][row + 2][1]),
							(int) ((col << 3) + 16),
							(int) ((row << 2) + 8),
							(int) (projected[col][row + 2][0]),
							(int) (projected[col][row + 2][1]),
							(int) (col << 3),
							(int) ((row << 2) + 8));
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Resets all 256 particle slots, not only the first n, with random positions, the current wind
	 * and a random life; n sets how many slots later updates and draws use. Engine.random(150)
	 * above 75 makes a white, size-3 particle at full wind speed, otherwise a grey 0xC0C0C0,
	 * size-1 one at half speed.
	 */
	public final void initParticles(int n, int selectedMode)
	{
		try
		{
			windX = (Engine.random(4) - 2) << 16;
			windY = 8 << 16;
			particleCount = n;
			particleMode = selectedMode;

			for (pIdx = 0; pIdx < 256; pIdx++)
			{
				particles[pIdx][0] = (Engine.random(240)) << 16;
				particles[pIdx][1] = (Engine.random(640) - 320) << 16;
				particles[pIdx][3] = particles[pIdx][0];
				particles[pIdx][4] = particles[pIdx][1];

				rnd = Engine.random(150);

				if (rnd > 75)
				{
					particles[pIdx][6] = windX;
					particles[pIdx][7] = windY;
					particles[pIdx][10] = 16777215;
					particles[pIdx][11] = 3;
				}
				else
				{
					particles[pIdx][6] = windX >> 1;
					particles[pIdx][7] = windY >> 1;
					particles[pIdx][10] = 12632256;
					particles[pIdx][11] = 1;
				}

				particles[pIdx][9] = Engine.random(64);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// True when any of the current or previous coordinates lies inside the screen range
	public final boolean isOnScreen(int idx)
	{
		// Bounds are 0..240 and 0..320 in 16.16, inclusive at both ends.
		if ((particles[idx][0] <= 240 << 16 && particles[idx][0] >= 0)
				|| (particles[idx][1] <= 320 << 16 && particles[idx][1] >= 0)
				|| (particles[idx][3] <= 240 << 16 && particles[idx][3] >= 0)
				|| (particles[idx][4] <= 320 << 16 && particles[idx][4] >= 0))
		{
			return true;
		}

		return false;
	}

	/**
	 * Revives each of the first particleCount slots whose life is 0 or less at a random edge: just
	 * above the top for two of the four choices, just right of x 240 or just left of x 0 for the
	 * others. Previous equals current, so the first streak has zero length, and life restarts at
	 * 32. The size choice is the reverse of initParticles: rnd above 75 now gives the slow grey
	 * particle.
	 */
	public final void respawnParticles()
	{
		try
		{
			for (pIdx = 0; pIdx < particleCount; pIdx++)
			{
				if (particles[pIdx][9] <= 0)
				{
					switch (Engine.random(4))
					{
						case 0:
						case 1:
						{
							particles[pIdx][0] = (Engine.random(240)) << 16;
							particles[pIdx][1] = -(Engine.random(32)) << 16;
							break;
						}
						case 2:
						{
							particles[pIdx][0] = (240 + Engine.random(64)) << 16;
							particles[pIdx][1] = (Engine.random(320)) << 16;
							break;
						}
						case 3:
						{
							particles[pIdx][0] = -(Engine.random(64)) << 16;
							particles[pIdx][1] = (Engine.random(320)) << 16;
							break;
						}
					}

					particles[pIdx][3] = particles[pIdx][0];
					particles[pIdx][4] = particles[pIdx][1];

					rnd = Engine.random(150);

					if (rnd > 75)
					{
						particles[pIdx][6] = windX >> 1;
						particles[pIdx][7] = windY >> 1;
						particles[pIdx][10] = 12632256;
						particles[pIdx][11] = 1;
					}
					else
					{
						particles[pIdx][6] = windX;
						particles[pIdx][7] = windY;
						particles[pIdx][10] = 16777215;
						particles[pIdx][11] = 3;
					}

					particles[pIdx][9] = 32;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Moves every live particle by its velocity once per pass and respawns dead ones after each
	 * pass. Because the previous position is saved at the start of every pass, the streak drawn in
	 * mode 0 covers only the last pass's step.
	 */
	public final void updateParticles(int startX, int startY, int nParticles)
	{
		if (particleMode == 0)
		{
			passes = 3;
		}
		else
		{
			passes = 1;
		}

		for (pass = 0; pass < passes; pass++)
		{
			try
			{
				for (pIdx = 0; pIdx < particleCount; pIdx++)
				{
					if (particles[pIdx][9] > 0)
					{
						particles[pIdx][3] = particles[pIdx][0];
						particles[pIdx][4] = particles[pIdx][1];

						// A particle whose position before this step is below y 320 dies;
						// otherwise it moves. Life counts down to 1 and then stays there while
						// isOnScreen holds, so one still visible after 31 steps keeps moving until
						// it leaves.
						if (particles[pIdx][4] > 320 << 16)
						{
							particles[pIdx][9] = -1;
						}
						else
						{
							particles[pIdx][0] += particles[pIdx][6];
							particles[pIdx][1] += particles[pIdx][7];

							if (particles[pIdx][9] == 1)
							{
								if (!isOnScreen(pIdx))
								{
									particles[pIdx][9] = -1;
								}
							}
							else
							{
								particles[pIdx][9]--;
							}
						}
					}
				}

				respawnParticles();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws live particles on Engine.screen.graphics: in mode 0 a line in the particle's color
	 * from its previous to its current position, otherwise a white square of its size at the
	 * current position; 16.16 coordinates are shifted right 16 to pixels.
	 */
	public final void drawParticles()
	{
		for (pIdx = 0; pIdx < particleCount; pIdx++)
		{
			if (particles[pIdx][9] > 0)
			{
				if (particleMode == 0)
				{
					Engine.screen.graphics.setColor(particles[pIdx][10]);
					Engine.screen.graphics.drawLine(particles[pIdx][3] >> 16,
							particles[pIdx][4] >> 16, particles[pIdx][0] >> 16,
							particles[pIdx][1] >> 16);
				}
				else
				{
					Engine.screen.graphics.setColor(0xFFFFFF);
					Engine.screen.graphics.fillRect(particles[pIdx][0] >> 16,
							particles[pIdx][1] >> 16, particles[pIdx][11],
							particles[pIdx][11]);
				}
			}
		}
	}

	/**
	 * Rasterises a triangle row by row, split at the middle vertex into an upper part bounded by
	 * edges 0-1 and 0-2 and a lower part bounded by 1-2 and 0-2. Edge x, u and v are stepped in
	 * 16.16 and each row goes to drawTextureSpan with texture texId. The upper part skips rows
	 * above y 0; the lower part returns once it has drawn a row past 320.
	 */
	public final void fillTexturedTriangle(Graphics graphics, int texId,
			int x0, int y0, int u0, int v0, int x1, int y1, int u1, int v1,
			int x2, int y2, int u2, int v2)
	{
		vx0 = x0;
		vy0 = y0;
		vx1 = x1;
		vy1 = y1;
		vx2 = x2;
		vy2 = y2;

		vu0 = u0;
		vv0 = v0;
		vu1 = u1;
		vv1 = v1;
		vu2 = u2;
		vv2 = v2;

		// SORT ALL
		if (vy0 > vy1)
		{
			tx = vx1;
			ty = vy1;
			tu = vu1;
			tv = vv1;

			vx1 = vx0;
			vy1 = vy0;
			vu1 = vu0;
			vv1 = vv0;

			vx0 = tx;
			vy0 = ty;
			vu0 = tu;
			vv0 = tv;
		}

		if (vy1 > vy2)
		{
			tx = vx2;
			ty = vy2;
			tu = vu2;
			tv = vv2;

			vx2 = vx1;
			vy2 = vy1;
			vu2 = vu1;
			vv2 = vv1;

			vx1 = tx;
			vy1 = ty;
			vu1 = tu;
			vv1 = tv;
		}

		if (vy0 > vy2)
		{
			tx = vx2;
			ty = vy2;
			tu = vu2;
			tv = vv2;

			vx2 = vx0;
			vy2 = vy0;
			vu2 = vu0;
			vv2 = vv0;

			vx0 = tx;
			vy0 = ty;
			vu0 = tu;
			vv0 = tv;
		}

		if (vy0 > vy1)
		{
			tx = vx1;
			ty = vy1;
			tu = vu1;
			tv = vv1;

			vx1 = vx0;
			vy1 = vy0;
			vu1 = vu0;
			vv1 = vv0;

			vx0 = tx;
			vy0 = ty;
			vu0 = tu;
			vv0 = tv;
		}

		if (vy1 > vy2)
		{
			tx = vx2;
			ty = vy2;

			tu = vu2;
			tv = vv2;

			vx2 = vx1;
			vy2 = vy1;
			vu2 = vu1;
			vv2 = vv1;

			vx1 = tx;
			vy1 = ty;
			vu1 = tu;
			vv1 = tv;
		}

		if (vy0 > vy2)
		{
			tx = vx2;
			ty = vy2;
			tu = vu2;
			tv = vv2;

			vx2 = vx0;
			vy2 = vy0;
			vu2 = vu0;
			vv2 = vv0;

			vx0 = tx;
			vy0 = ty;
			vu0 = tu;
			vv0 = tv;
		}

		// CALCULATE SLOPES
		try
		{
			// Per-row change of x along each edge in 16.16. A flat edge has equal y at both ends;
			// the division by zero throws ArithmeticException and the slope becomes 0, and such an
			// edge spans no rows.
			slope1 = ((vx1 - vx0 << 16) / (vy1 - vy0));
		}
		catch (Exception e)
		{
			slope1 = 0;
		}
		try
		{
			slope2 = ((vx2 - vx0 << 16) / (vy2 - vy0));
		}
		catch (Exception e)
		{
			slope2 = 0;
		}
		try
		{
			slope3 = ((vx2 - vx1 << 16) / (vy2 - vy1));
		}
		catch (Exception e)
		{
			slope3 = 0;
		}

		try
		{
			uSlope1 = ((vu1 - vu0 << 16) / (vy1 - vy0));
		}
		catch (Exception e)
		{
			uSlope1 = 0;
		}
		try
		{
			uSlope2 = ((vu2 - vu0 << 16) / (vy2 - vy0));
		}
		catch (Exception e)
		{
			uSlope2 = 0;
		}
		try
		{
			uSlope3 = ((vu2 - vu1 << 16) / (vy2 - vy1));
		}
		catch (Exception e)
		{
			uSlope3 = 0;
		}

		try
		{
			vSlope1 = ((vv1 - vv0 << 16) / (vy1 - vy0));
		}
		catch (Exception e)
		{
			vSlope1 = 0;
		}
		try
		{
			vSlope2 = ((vv2 - vv0 << 16) / (vy2 - vy0));
		}
		catch (Exception e)
		{
			vSlope2 = 0;
		}
		try
		{
			vSlope3 = ((vv2 - vv1 << 16) / (vy2 - vy1));
		}
		catch (Exception e)
		{
			vSlope3 = 0;
		}

		// FILL TRIANGLE
		xa = slope1;
		xb = slope2;
		xc = slope3;

		ua = uSlope1;
		ub = uSlope2;
		uc = uSlope3;

		va = vSlope1;
		vb = vSlope2;
		vc = vSlope3;

		// FILL UP
		if (vy1 > 0)
		{
			// ... in case it's off the top of the screen
			if (vy0 < 0)
			{
				// Advancing by -vy0 steps puts the accumulators where they would be after the rows
				// above the screen, so drawing can start at row 0.
				xa += slope1 * -vy0;
				xb += slope2 * -vy0;
				ua += uSlope1 * -vy0;
				ub += uSlope2 * -vy0;
				va += vSlope1 * -vy0;
				vb += vSlope2 * -vy0;
				vy0 = 0;
			}

			for (yy = vy0; yy < vy1; yy++)
			{
				drawTextureSpan(graphics, textures[texId], vx0 + (xa >> 16),
						vx0 + (xb >> 16), yy, vu0 + (ua >> 16),
						vv0 + (va >> 16), vu0 + (ub >> 16), vv0 + (vb >> 16));

				xa += slope1;
				xb += slope2;
				ua += uSlope1;
				ub += uSlope2;
				va += vSlope1;
				vb += vSlope2;
			}
		}
		else
		{
			// The whole upper part is above the screen, so only the long edge 0-2 is carried
			// forward by its full height, giving the lower part its correct start on that edge.
			xb += slope2 * (vy1 - vy0);
			ub += uSlope2 * (vy1 - vy0);
			vb += vSlope2 * (vy1 - vy0);
		}

		if (vy1 < 320)
		{
			// Rows from vy1 to vy2 span edge 1-2, measured from vertex 1, to the long edge,
			// measured from vertex 0.
			for (yy = vy1; yy < vy2; yy++)
			{
				drawTextureSpan(graphics, textures[texId], vx1 + (xc >> 16),
						vx0 + (xb >> 16), yy, vu1 + (uc >> 16),
						vv1 + (vc >> 16), vu0 + (ub >> 16), vv0 + (vb >> 16));

				xc += slope3;
				xb += slope2;
				uc += uSlope3;
				ub += uSlope2;
				vc += vSlope3;
				vb += vSlope2;

				if (yy > 320)
				{
					return;
				}
			}
		}
	}

	/**
	 * Draws textured row y between x0 and x1, interpolating texture coordinates between (u0, v0)
	 * and (u1, v1). uRight and vRight always hold the coordinates at xLeft and uLeft and vLeft
	 * those at xRight, so the walk runs from uRight, vRight at the left end. Equal x values draw
	 * nothing, which also keeps the division by spanLen off zero.
	 */
	public final void drawTextureSpan(Graphics graphics, int[] texture, int x0,
			int x1, int y, int u0, int v0, int u1, int v1)
	{
		if (x0 == x1)
		{
			return;
		}
		else if (x0 > x1)
		{
			xRight = x0;
			xLeft = x1;
			uLeft = u0;
			vLeft = v0;
			uRight = u1;
			vRight = v1;
		}
		else
		{
			xLeft = x0;
			xRight = x1;
			uRight = u0;
			vRight = v0;
			uLeft = u1;
			vLeft = v1;
		}

		// Spans wholly right of x 240 or wholly left of x 0 are dropped.
		if (xLeft > 240)
		{
			return;
		}

		if (xRight < 0)
		{
			return;
		}

		spanLen = (xRight - xLeft);

		// 16.16 texel steps per pixel. Example: a 16-pixel span whose u runs from 0 to 16 steps by
		// 65536, one texel per pixel.
		uStep = (int) (((uLeft - uRight) << 16) / spanLen);
		vStep = (int) (((vLeft - vRight) << 16) / spanLen);

		uPos = 0;
		vPos = 0;

		// Left clipping shortens the span and advances u and v past the skipped pixels; right
		// clipping only shortens it. Example: a span from -10 to 250 is 260 long, becomes 250
		// after the left clip and 240 after the right, exactly spanBuffer's size.
		if (xLeft < 0)
		{
			spanLen += xLeft;
			uPos = uStep * -xLeft;
			vPos = vStep * -xLeft;

			xLeft = 0;
		}

		if (xRight > 240)
		{
			spanLen -= (xRight - 240);
		}

		for (px = 0; px < spanLen; px++)
		{
			// Texels are read from a 128-wide row-major texture, with u and v wrapped to 0..127 by
			// & 127.
			spanBuffer[px] = texture[((((vRight + (vPos >> 16)) & 127) << 7) + ((uRight + (uPos >> 16)) & 127))];

			uPos += uStep;
			vPos += vStep;
		}

		// Scan length 240 matches spanBuffer; only spanLen pixels of one row are drawn, without
		// alpha.
		graphics.drawRGB(spanBuffer, 0, 240, xLeft, y, spanLen, 1, false);
	}

	/**
	 * Copies the image's pixels as ARGB ints into textures[index], row by row with scan length
	 * equal to the width; if getRGB throws, the slot keeps its freshly allocated array of zeros.
	 */
	public final void loadTexture(int index, Image image)
	{
		textures[index] = new int[image.getWidth() * image.getHeight()];

		try
		{
			image.getRGB(textures[index], 0, image.getWidth(), 0, 0,
					image.getWidth(), image.getHeight());
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * newStepsize is the frame count for the move in: it divides the screen size into stepX and
	 * stepY and the image's width and height into 16.16 per-frame velocities, and 0 throws
	 * ArithmeticException. Modes 0 and 1 use sceneData[0], modes 2 and 3 sceneData[1]. Example:
	 * width 120 with newStepsize 4 gives velX of 30 pixels a frame, and posX starts at -240 - 60.
	 */
	public static final void initScroll(int newMode, int newStepsize, int newA,
			int newB, int newC, int newD)
	{
		mode = newMode;
		colorA = newA;
		colorB = newB;
		colorC = newC;
		colorD = newD;
		stepX = 240 / newStepsize;
		stepY = 320 / newStepsize;
		stateTick = 0;
		stateTicks = newStepsize;

		switch (mode)
		{
			case 0:
			case 1:
			{
				velX = (sceneData[0][3] << 16) / newStepsize;
				velY = (sceneData[0][4] << 16) / newStepsize;
				// The image starts one screen width plus two steps left of x 0 and two steps below
				// y 320.
				posX = -(240 << 16) - (velX << 1);
				posY = (320 << 16) + (velY << 1);
				break;
			}

			case 2:
			case 3:
			{
				velX = (sceneData[1][3] << 16) / newStepsize;
				velY = (sceneData[1][4] << 16) / newStepsize;
				posX = -(240 << 16) - (velX << 1);
				posY = (320 << 16) + (velY << 1);
				break;
			}
			default:
				break;
		}

		state = 0;
		offX = 0;
		offY = 0;
		remX = 240;
		remY = 0;
	}

	/**
	 * Runs one scroller frame and draws the image for the current state: 0 moves it right and up
	 * by velX and velY, 1 holds it, 2 moves it back, and 3 draws nothing. Modes 2 and 3 draw at x
	 * 0 and so move only vertically. Example with stateTicks 4: state 0 moves 6 frames, state 1
	 * lasts 9 and state 2 moves 9, ending three steps beyond the start.
	 */
	public static final void drawScroller(Graphics graphics)
	{
		switch (state)
		{
			case 0:
			{
				// The state switches before this frame's move, so the switching frame still moves
				// and draws as state 0; the same holds for states 1 and 2 below.
				if (stateTick > stateTicks)
				{
					stateTick = 0;
					state = 1;
				}

				offX += stepX;
				offY += stepY;
				remX -= stepX;
				remY += stepY;
				posX += velX;
				posY -= velY;

				switch (mode)
				{
					case 0:
					case 1:
					{
						drawRleRows(graphics, sceneData[0], (posX >> 16),
								(posY >> 16), colorA, colorB, colorC, colorD);
						break;
					}

					case 2:
					case 3:
					{
						drawRleRows(graphics, sceneData[1], 0, (posY >> 16),
								colorA, colorB, colorC, colorD);
						break;
					}
					default:
						break;
				}
				break;
			}

			case 1:
			{
				if (stateTick > (stateTicks << 1))
				{
					stateTick = 0;
					state = 2;
				}

				switch (mode)
				{
					case 0:
					case 1:
					{
						drawRleRows(graphics, sceneData[0], (posX >> 16),
								(posY >> 16), colorA, colorB, colorC, colorD);
						break;
					}

					case 2:
					case 3:
					{
						drawRleRows(graphics, sceneData[1], 0, (posY >> 16),
								colorA, colorB, colorC, colorD);
						break;
					}

					default:
						break;
				}
				break;
			}

			case 2:
			{
				if (stateTick > (stateTicks << 1))
				{
					stateTick = 0;
					state = 3;
				}

				offX -= stepX;
				offY -= stepY;
				remX += stepX;
				remY -= stepY;
				posX -= velX;
				posY += velY;

				switch (mode)
				{
					case 0:
					case 1:
					{
						drawRleRows(graphics, sceneData[0], (posX >> 16),
								(posY >> 16), colorA, colorB, colorC, colorD);
						break;
					}

					case 2:
					case 3:
					{
						drawRleRows(graphics, sceneData[1], 0, (posY >> 16),
								colorA, colorB, colorC, colorD);
						break;
					}
					default:
						break;
				}
				break;
			}

			case 3:
			{
				return;
			}
			default:
				break;
		}

		// State 3 returns above, so stateTick stops advancing once the scroller has finished.
		stateTick++;
	}

	/**
	 * Decodes and draws an image from data row by row at (x, y). Each pixel takes the first pair's
	 * current color for a set bit and the second pair's for a clear bit, each pair fading linearly
	 * from start to end over the image height. Rows are built in lineBuffer and drawn as a
	 * 1-pixel-high alpha image at each row-end word; any exception, such as reading past data,
	 * ends the loop silently, and a height of 0 throws before it.
	 */
	public static final void drawRleRows(Graphics graphics, int data[], int x,
			int y, int topAStart, int topAEnd, int topBStart, int topBEnd)
	{
		width = data[3];
		height = data[4];

		// Each channel is shifted left 16, so dividing the start-to-end difference by height keeps
		// a fraction per row. Example: red from 0 to 255 over 100 rows steps by 167116, about 2.55
		// per row.
		topRed = (topAStart >> 16) & 255;
		topRed <<= 16;
		topBlue = topAStart & 255;
		topBlue <<= 16;
		topGreen = (topAStart >> 8) & 255;
		topGreen <<= 16;
		topRedEnd = (topAEnd >> 16) & 255;
		topRedEnd <<= 16;
		topBlueEnd = topAEnd & 255;
		topBlueEnd <<= 16;
		topGreenEnd = (topAEnd >> 8) & 255;
		topGreenEnd <<= 16;

		// Compute step increments
		topRedStep = (topRedEnd - topRed) / height;
		topBlueStep = (topBlueEnd - topBlue) / height;
		topGreenStep = (topGreenEnd - topGreen) / height;

		botRed = (topBStart >> 16) & 255;
		botRed <<= 16;
		botBlue = topBStart & 255;
		botBlue <<= 16;
		botGreen = (topBStart >> 8) & 255;
		botGreen <<= 16;
		botRedEnd = (topBEnd >> 16) & 255;
		botRedEnd <<= 16;
		botBlueEnd = topBEnd & 255;
		botBlueEnd <<= 16;
		botGreenEnd = (topBEnd >> 8) & 255;
		botGreenEnd <<= 16;

		// Compute step increments
		botRedStep = (botRedEnd - botRed) / height;
		botBlueStep = (botBlueEnd - botBlue) / height;
		botGreenStep = (botGreenEnd - botGreen) / height;

		curTopRed = topRed;
		curTopBlue = topBlue;
		curTopGreen = topGreen;
		curTopPixel = ((curTopRed >> 16) & 255) << 16;
		curTopPixel += ((curTopGreen >> 16) & 255) << 8;
		curTopPixel += ((curTopBlue >> 16) & 255);

		curBotRed = botRed;
		curBotBlue = botBlue;
		curBotGreen = botGreen;
		curBotPixel = ((curBotRed >> 16) & 255) << 16;
		curBotPixel += ((curBotGreen >> 16) & 255) << 8;
		curBotPixel += ((curBotBlue >> 16) & 255);

		// Decompress RLE data
		dataPos = 5;
		rowIdx = 0;
		runStart = 0;
		runIdx = 0;
		bitMask = 0;
		bitWord = 0;
		runLen = 0;
		bitSet = 0;

		try
		{
			while (rowIdx < height)
			{
				cmd = data[dataPos];
				dataPos = dataPos + 1;

				// Row-end word: draw the finished row, clear the bit state and step both gradients
				// one row; from here on curTopPixel and curBotPixel carry an opaque alpha byte.
				if (cmd == -287030051)
				{
					bitMask = 0;
					bitWord = 0;
					graphics.drawImage(Image.createRGBImage(lineBuffer, width, 1, true), x, rowIdx + y, 0);
					rowIdx++;

					curTopRed += topRedStep;
					curTopBlue += topBlueStep;
					curTopGreen += topGreenStep;
					curTopPixel = ((curTopRed >> 16) & 255) << 16;
					curTopPixel += ((curTopGreen >> 16) & 255) << 8;
					curTopPixel += ((curTopBlue >> 16) & 255);
					curTopPixel |= 0xff000000;

					curBotRed += botRedStep;
					curBotBlue += botBlueStep;
					curBotGreen += botGreenStep;
					curBotPixel = ((curBotRed >> 16) & 255) << 16;
					curBotPixel += ((curBotGreen >> 16) & 255) << 8;
					curBotPixel += ((curBotBlue >> 16) & 255);
					curBotPixel |= 0xff000000;

					continue;
				}

				// Otherwise the top byte is an opcode and the low 20 bits address a run: bits
				// 10..19 give its start column and bits 0..9 its length. Other opcodes cost one
				// word and do nothing.
				opcode = (cmd >> 24) & 255;

				switch (opcode)
				{
					case 0x53:
					{
						runStart = (cmd >> 10) & 1023;
						runLen = cmd & 1023;

						bitMask = 0;
						bitWord = 0;
						runIdx = 0;
						// The run's first pixel compares against the bottom color, so a run that
						// starts with a set bit begins with a blended pixel.
						prevPixel = curBotPixel;
						pixel = 0;

						// Pixel bits come 32 to a data word, least significant first; when bitMask
						// shifts past bit 31 it becomes 0 and the next word is loaded, and each
						// run starts on a fresh word.
						while (runIdx < runLen)
						{
							if (bitMask == 0)
							{
								bitWord = data[dataPos];
								bitMask = 1;
								dataPos = dataPos + 1;
							}

							bitSet = bitWord & bitMask;

							if (bitSet != 0)
							{
								pixel = curTopPixel;
							}
							else
							{
								pixel = curBotPixel;
							}

							// Where the color changes, the pixel becomes the average of old and
							// new, each halved with its low bits masked so channels do not bleed.
							// Example: blue 0x0000FF followed by red 0xFF0000 gives 0x7F007F for
							// the red pixel.
							if (pixel == prevPixel)
							{
								lineBuffer[runStart + runIdx] = 0xff000000
										| pixel;
							}
							else
							{
								lineBuffer[runStart + runIdx] = 0xff000000
										| (((pixel & 0xFEFEFE) >> 1) + ((prevPixel & 0xFEFEFE) >> 1));
							}

							prevPixel = pixel;

							bitMask = bitMask << 1;
							runIdx++;
						}
						break;
					}

					case 0xAB:
					{
						// Fills the run with fillColor; control then falls into default, which
						// only breaks.
						runStart = (cmd >> 10) & 1023;
						runLen = cmd & 1023;
						runIdx = 0;
						while (runIdx < runLen)
						{
							// fillColor has a zero alpha byte, so the row image with alpha processing
							// leaves these pixels transparent.
							lineBuffer[runStart + runIdx] = fillColor;
							runIdx++;
						}
					}
					default:
						break;
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads big-endian ints from the named resource into sceneData[nr] from word 0 until the first
	 * exception, such as end of stream or a full 3500-word row, then closes the stream. Words not
	 * reached keep their earlier contents, and the end-of-stream exception is printed like any
	 * other.
	 */
	public final void loadSceneData(int nr, String resource)
	{
		try
		{
			InputStream inputStream = getClass().getResourceAsStream(resource);
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			dataPos = 0;

			try
			{
				while (true)
				{
					sceneData[nr][dataPos] = dataInputStream.readInt();
					dataPos++;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			dataInputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void setBurstColors(int color0, int color1, int color2,
			int color3)
	{
		burstColor0 = color0;
		burstColor1 = color1;
		burstColor2 = color2;
		burstColor3 = color3;
	}

	public final int getBurstCount()
	{
		return activeSparks;
	}

	/**
	 * Restarts count slots from startIdx at (posX, posY), each in a random direction at a random
	 * speed up to about velocity - 1 pixels per tick, with life startT plus a small random amount
	 * and size velocity; startIdx + count must stay within 512. The halo color is the given color
	 * with each channel lowered by 40 and floored at 0: 0xFF3020 becomes 0xD70800.
	 */
	public final void spawnSparks(int posX, int posY, int velocity, int count,
			int startT, int startIdx, int color)
	{
		for (sparkIdx = startIdx; sparkIdx < startIdx + count; sparkIdx++)
		{
			// A slot that still holds a live spark was counted already.
			if (sparks[sparkIdx][6] > 0)
			{
				activeSparks--;
			}

			sparks[sparkIdx][0] = posX << 16;
			sparks[sparkIdx][1] = posY << 16;
			sparks[sparkIdx][2] = 0;

			dimR = (color >> 16) & 255;
			dimR -= 40;
			dimG = (color >> 8) & 255;
			dimG -= 40;
			dimB = color & 255;
			dimB -= 40;

			if (dimR < 0)
			{
				dimR = 0;
			}

			if (dimG < 0)
			{
				dimG = 0;
			}

			if (dimB < 0)
			{
				dimB = 0;
			}

			sparks[sparkIdx][9] = (dimR << 16) + (dimG << 8) + (dimB);
			sparks[sparkIdx][8] = color;

			randAngle = Engine.random(4095);
			Engine.random(4095);

			// speed is in 1/16 pixels, and speed * cos >> 4 turns it into a 16.16 velocity.
			// Example: speed 32 at angle 0 gives about 32 * 65536 >> 4 = 131072, 2 pixels per
			// tick.
			speed = Engine.random((velocity - 1) << 4);

			sparks[sparkIdx][3] = (speed * SceneEffects.cos(randAngle)) >> 4;
			sparks[sparkIdx][4] = (speed * SceneEffects.sin(randAngle)) >> 4;
			sparks[sparkIdx][6] = startT + Engine.random(8);
			sparks[sparkIdx][7] = velocity;

			activeSparks++;
		}
	}

	/**
	 * Picks a new burst pattern only when all four timers are 0 and Engine.effects reports fewer
	 * than 32 live sparks; patterns 0 to 3 arm four, one, two and three timers with random delays.
	 * Each armed timer fires one 128-spark burst into its own slot block with its own color, and
	 * then every live spark moves, falls under gravity and ages one tick.
	 */
	public final void updateSparkBursts()
	{
		if (burstTimer0 == 0 && burstTimer1 == 0 && burstTimer2 == 0)
		{
			if (burstTimer3 == 0)
			{
				if (Engine.effects.getBurstCount() < 32)
				{
					burstType = Engine.random(4);

					switch (burstType)
					{
						case 0:
						{
							burstTimer0 = Engine.random(32);
							burstTimer1 = Engine.random(32);
							burstTimer2 = Engine.random(32);
							burstTimer3 = Engine.random(32);
							break;
						}

						case 1:
						{
							burstTimer0 = Engine.random(4);
							burstTimer1 = 0;
							burstTimer2 = 0;
							burstTimer3 = 0;
							break;
						}

						case 2:
						{
							burstTimer0 = Engine.random(16);
							burstTimer1 = Engine.random(16);
							burstTimer2 = 0;
							burstTimer3 = 0;
							break;
						}

						case 3:
						{
							burstTimer0 = Engine.random(32);
							burstTimer1 = Engine.random(32);
							burstTimer2 = Engine.random(32);
							burstTimer3 = 0;
							break;
						}

						default:
							break;
					}
				}
			}
		}

		// A timer armed with 1 steps straight to 0 without firing; from 2 or more it fires on the
		// tick it reaches 1.
		if (burstTimer0 > 0)
		{
			burstTimer0--;

			if (burstTimer0 == 1)
			{
				spawnSparks(Engine.random(240), Engine.random(320), 2 + Engine.random(6), 128, 24 + Engine.random(8),
						0, burstColor0);
			}
		}

		if (burstTimer1 > 0)
		{
			burstTimer1--;

			if (burstTimer1 == 1)
			{
				spawnSparks(Engine.random(240), Engine.random(320), 2 + Engine.random(6), 128, 24 + Engine.random(8),
						128, burstColor1);
			}
		}

		if (burstTimer2 > 0)
		{
			burstTimer2--;

			if (burstTimer2 == 1)
			{
				spawnSparks(Engine.random(240), Engine.random(320), 2 + Engine.random(6), 128, 24 + Engine.random(8),
						256, burstColor2);
			}
		}

		if (burstTimer3 > 0)
		{
			burstTimer3--;

			if (burstTimer3 == 1)
			{
				spawnSparks(Engine.random(240), Engine.random(320), 2 + Engine.random(6), 128, 24 + Engine.random(8),
						384, burstColor3);
			}
		}
		for (sparkIdx = 0; sparkIdx < sparks.length; sparkIdx++)
		{
			if (sparks[sparkIdx][6] > 0)
			{
				sparks[sparkIdx][4] += gravity;
				sparks[sparkIdx][0] += sparks[sparkIdx][3];
				sparks[sparkIdx][1] += sparks[sparkIdx][4];
				sparks[sparkIdx][2] += sparks[sparkIdx][5];
				sparks[sparkIdx][6]--;

				// activeSparks drops exactly when a spark's life reaches 0, matching the increment
				// in spawnSparks.
				if (sparks[sparkIdx][6] <= 0)
				{
					activeSparks--;
				}
			}
		}
	}

	/**
	 * Draws every live spark as a halo disc of diameter 2 * size in its dimmed color, then, in a
	 * second loop so cores sit above all halos, a core disc of diameter size in its full color,
	 * both centred on the spark.
	 */
	public final void drawSparks(Graphics graphics)
	{
		for (sparkIdx = 0; sparkIdx < sparks.length; sparkIdx++)
		{
			if (sparks[sparkIdx][6] > 0)
			{
				// Sparks fade at the end of life: 3 to 5 draws half plus a quarter of the color, 1
				// or 2 draws half. The masks 0xFEFEFE and 0xFCFCFC (16579836) drop the bits the
				// shifts would push into the next channel. Example: 0xFF0000 gives 0x7F0000 +
				// 0x3F0000 = 0xBE0000.
				if (sparks[sparkIdx][6] < 6)
				{
					if (sparks[sparkIdx][6] < 3)
					{
						graphics.setColor((sparks[sparkIdx][9] & 0xFEFEFE) >> 1);
					}
					else
					{
						graphics.setColor(((sparks[sparkIdx][9] & 0xFEFEFE) >> 1)
								+ ((sparks[sparkIdx][9] & 16579836) >> 2));
					}
				}
				else
				{
					graphics.setColor(sparks[sparkIdx][9]);
				}

				graphics.fillArc((sparks[sparkIdx][0] >> 16)
						- sparks[sparkIdx][7],
						(sparks[sparkIdx][1] >> 16) - sparks[sparkIdx][7],
						sparks[sparkIdx][7] << 1, sparks[sparkIdx][7] << 1, 0,
						360);
			}
		}

		for (sparkIdx = 0; sparkIdx < sparks.length; sparkIdx++)
		{
			if (sparks[sparkIdx][6] > 0)
			{
				if (sparks[sparkIdx][6] < 6)
				{
					if (sparks[sparkIdx][6] < 3)
					{
						graphics.setColor((sparks[sparkIdx][8] & 0xFEFEFE) >> 1);
					}
					else
					{
						graphics.setColor(((sparks[sparkIdx][8] & 0xFEFEFE) >> 1)
								+ ((sparks[sparkIdx][8] & 16579836) >> 2));
					}
				}
				else
				{
					graphics.setColor(sparks[sparkIdx][8]);
				}

				graphics.fillArc(
						(sparks[sparkIdx][0] >> 16) - (sparks[sparkIdx][7] >> 1),
						(sparks[sparkIdx][1] >> 16) - (sparks[sparkIdx][7] >> 1),
						sparks[sparkIdx][7], sparks[sparkIdx][7], 0, 360);
			}
		}
	}
}
