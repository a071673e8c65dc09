/*
 * Parses, compares and prints three-part version numbers of the form major.minor.revision. A
 * leading V is optional when parsing. Comparison works part by part, and the string form can be
 * parsed back.
 */
package galvorix.magi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version>
{
	public final static String CurrentVersion = "V1.1.0";
	/**
	 * Always three entries: main, second and revise code.
	 */
	private int[] codes;
	public Version() 
	{
		codes = new int[3];
	}
	/*
	 * 3 codes only
	 */
	public static Version parse(String version)
	{
		if(version == null) return null;
		// The whole string must match. "v2.10.3" gives [2,10,3], while "1.2" or "1.2.3-beta"
		// prints a message and returns null. A digit group too large for an int fails parseInt and
		// also yields null.
		Pattern pt = Pattern.compile("[Vv]?(\\d+)\\.(\\d+)\\.(\\d+)");
		Matcher m = pt.matcher(version);
		if(m.matches() && m.groupCount() == 3)
		{
			Version rv = new Version();
			for(byte i = 0; i < 3; i++)
			{
				try
				{
					rv.codes[i] = Integer.parseInt(m.group(i+1), 10);
				}catch(NumberFormatException nfe)
				{
					nfe.printStackTrace();
					return null;
				}
			}
			return rv;
		}
		else 
			System.out.println("bad format version:"+version);
		return null;
	}
	/**
	 * Returns the first nonzero difference. For example, 1.2.3 against 1.4.0 gives 0, then 2-4 =
	 * -2. A null argument gives a fixed positive value, so any version ranks above null.
	 */
	@Override
	public int compareTo(Version other) 
	{
		if(other != null)
		{
			int ret = 0;
			for(byte i = 0; i < codes.length; i++)
			{
				ret = codes[i] - other.codes[i];
				if(ret != 0) return ret;
			}
			return ret;
		}else return 1988;
	}
	/**
	 * An unparsable string becomes null and therefore compares as a positive result.
	 */
	public int compareTo(String other)
	{
		Version tov = Version.parse(other);
		return compareTo(tov);
	}
	public int getMainCode() 
	{
		return codes[0];
	}
	public int getSecondCode() 
	{
		return codes[1];
	}
	public int getReviseCode() 
	{
		return codes[2];
	}
	
	/**
	 * Puts 'V' before the first code and '.' before the others, so [1,1,0] prints "V1.1.0".
	 */
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder(9);
		final char[] postfix = new char[]{'V', '.', '.'};
		for(byte i = 0; i < codes.length; i++)
		{
			sb.append(postfix[i]);
			sb.append(codes[i]);
		}
		return sb.toString();
	}
	
}
