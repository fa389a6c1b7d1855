/*
 * Builds a key string from the logged-in user's id and a fixed lowercase string. Every character
 * of both is turned into a number through a letter table, or read as a digit, and the results are
 * summed. The total is cut to five digits and padded with leading 9s. Each of its digits is mapped
 * to a letter through a second table. getKey then interleaves slices of the fixed string, the id
 * slice and those five letters. The constructor fills both tables, so getKey needs an instance.
 */
package net.bribenor.app.print;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.bribenor.app.manager.UserSessionManager;

public class GenerateKeyUtil {

    private HashMap<String,String> firstHashMap;
    private HashMap<String,String> secondHashMap;
    private static final String TAG = GenerateKeyUtil.class.getSimpleName();
    private static final String FIXED_PART = "lsjdnkpsndc";

    public GenerateKeyUtil(){
        createHashMap();
    }

    public String getKey(Context context){
        // Characters 9 to 17 of the user id with dashes removed. Later lines read characters 0 to
        // 7 of this slice, so at most one dash may fall in that range, or substring(4,8) throws.
        String firstTwoBlockUserId = UserSessionManager.getInstance().getUser(context).getId().substring(9,18).replace("-","");
        int numericValueForFixedPart = getNumberFromString(FIXED_PART);
        int numericValueForUsername = getNumberFromString(firstTwoBlockUserId);
        int numericTotalValueForAll = numericValueForFixedPart + numericValueForUsername;
        // Keeps the last five digits: 123456 becomes 23456, and 123 stays 123.
        numericTotalValueForAll = numericTotalValueForAll %100000;
        numericTotalValueForAll = fillValueWith9IfLessThan5Numbers(numericTotalValueForAll);
        String lettersFromValue = getLettersFromValue(numericTotalValueForAll);
        // The key is assembled as 4 fixed chars, 2 letters, 4 id chars, 1 letter, 3 fixed chars, 4
        // id chars, 2 letters and 4 fixed chars. That is 24 characters, using all 11 of FIXED_PART
        // and all 5 value letters.
        String finalKey = "";
        finalKey = finalKey + FIXED_PART.substring(0,4);
        finalKey = finalKey + lettersFromValue.substring(0,2);

        finalKey = finalKey + firstTwoBlockUserId.substring(0,4);
        finalKey = finalKey + lettersFromValue.substring(2,3);

        finalKey = finalKey + FIXED_PART.substring(4,7);
        finalKey = finalKey + firstTwoBlockUserId.substring(4,8);

        finalKey = finalKey + lettersFromValue.substring(3,5);
        finalKey = finalKey + FIXED_PART.substring(7,11);

        return  finalKey;
    }

    /**
     * Left-pads with 9s up to five digits. For example, 123 becomes "99123" and then 99123. A
     * value that already has five digits is returned unchanged.
     */
    private int fillValueWith9IfLessThan5Numbers(int value){
        StringBuilder stringValue = new StringBuilder(String.valueOf(value));
        int numbersNeeded = 5 - stringValue.length();
        for(int i=0; i<numbersNeeded; i++){
            stringValue.insert(0,"9");

        }
        return Integer.parseInt(stringValue.toString());
    }

    /**
     * Produces one letter per decimal digit through secondHashMap. A five-digit input therefore
     * gives the five letters that getKey slices.
     */
    private String getLettersFromValue(int value){
        String lettersOfValue = "";
        String valueInString = String.valueOf(value);
        for(int i=0; i<valueInString.length(); i++){
            String currentValue = String.valueOf(valueInString.charAt(i));
            lettersOfValue = lettersOfValue+ secondHashMap.get(currentValue);
        }
        return lettersOfValue;
    }

    /**
     * Sums a value for each character. Lowercase letters use their entry in firstHashMap, and
     * digits count as their own value, so "12" gives 3. An uppercase letter matches the pattern
     * but has no map entry, and any other symbol is not a digit, so both make parseInt throw. Each
     * character and its value are written to the log at info level.
     */
    private int getNumberFromString(String string){
        int totalValueForString = 0;
        String letterPattern = "[a-zA-Z]+";
        for(int i=0; i<string.length(); i++){
            String currentChar = String.valueOf(string.charAt(i));
            Log.i(TAG,"Current char: "+ currentChar);
            if(currentChar.matches(letterPattern)){
                int currentCharValue = Integer.parseInt(firstHashMap.get(currentChar));
                totalValueForString = totalValueForString+(currentCharValue);
                Log.i(TAG,"Value for this char: "+ currentCharValue);
            }else{
                int currentCharValue = Integer.parseInt(currentChar);
                totalValueForString = totalValueForString+(currentCharValue);
                Log.i(TAG,"Value for this char: "+ currentCharValue);
            }
        }
        return totalValueForString;
    }

    /**
     * Boxes each char of s into a Character, in order. A null input returns null, and an empty
     * string gives an empty array.
     */
    public Character[] toCharacterArray( String s ) {
        if ( s == null ) {
            return null;
        }
        int len = s.length();
        Character[] array = new Character[len];
        for (int i = 0; i < len ; i++) {
            array[i] = new Character(s.charAt(i));
        }
        return array;
    }
    /**
     * Keys are single lowercase letters and single digits, stored as strings to match how
     * getNumberFromString and getLettersFromValue look them up.
     */
    private void createHashMap(){
        firstHashMap = new HashMap<>();
        firstHashMap.put("a", "2887");
        firstHashMap.put("b", "2897");
        firstHashMap.put("c", "2903");
        firstHashMap.put("d", "2909");
        firstHashMap.put("e", "2917");
        firstHashMap.put("f", "2927");
        firstHashMap.put("g", "2939");
        firstHashMap.put("h", "2953");
        firstHashMap.put("i", "2957");
        firstHashMap.put("j", "2963");
        firstHashMap.put("k", "2969");
        firstHashMap.put("l", "2971");
        firstHashMap.put("m", "2999");
        firstHashMap.put("n", "3001");
        firstHashMap.put("o", "3011");
        firstHashMap.put("p", "3019");
        firstHashMap.put("q", "3023");
        firstHashMap.put("r", "3037");
        firstHashMap.put("s", "3041");
        firstHashMap.put("t", "3049");
        firstHashMap.put("u", "3061");
        firstHashMap.put("v", "3067");
        firstHashMap.put("w", "3079");
        firstHashMap.put("x", "3083");
        firstHashMap.put("y", "3089");
        firstHashMap.put("z", "3109");

        secondHashMap = new HashMap<>();
        secondHashMap.put("0","e");
        secondHashMap.put("1","r");
        secondHashMap.put("2","p");
        secondHashMap.put("3","n");
        secondHashMap.put("4","l");
        secondHashMap.put("5","z");
        secondHashMap.put("6","t");
        secondHashMap.put("7","u");
        secondHashMap.put("8","a");
        secondHashMap.put("9","s");

    }


}
