/*
 * Parses price text written in local formats into a double, returning 0 when the text cannot be
 * read.
 */
package com.norrinex.eventtracker.util;

public class TextFormat {
	
	private static final int NUMBER_OF_DOTS = 1;
	
	/**
	 * Commas become dots; if that leaves several dots, only the last is kept as the decimal point,
	 * and then every character other than a digit or dot is dropped. Example: "1.234,56" becomes
	 * "1.234.56", then "1234.56", which gives 1234.56. Any exception, such as a null argument or
	 * text with no digits left to parse, is swallowed and 0 is returned.
	 */
	public static double convertTextPriceOnValue(String aPrice) {
		
		double value=0;
		
		try{
			
			String text = aPrice;
			
			text = text.replace(",", ".");
			
			if (countMatches(text, ".") > NUMBER_OF_DOTS) {
				text = removeDots(text);
			}
			
			StringBuilder textBuilder = new StringBuilder(text);
			
			// keep only digits and the decimal dot
		    for(int j=0; j<textBuilder.length();j++){
		    	
		        String pos = String.valueOf(textBuilder.charAt(j));
		        
		        if(!(pos.matches("\\d")) && !pos.equals(".")){
		        	textBuilder.deleteCharAt(j);
		        	// Stepping back one place keeps the scan from skipping the character that
		        	// shifted into this index.
		        	j--;

		        }
		    }
		    
		    value = Double.valueOf(textBuilder.toString());
            
		}catch(Exception e){}
		
		return value;

	}
	
	private static int countMatches(String string, String item){
		
		int countAppers=0;
		
		for (int i=0; i<string.length();i++){
			
			String pos = string.substring(i,i+1);
			
			if (pos.equals(item)){
				countAppers++;
			}

		}
		
		return countAppers;
		
	}

	// Removes every dot except the last one.
	private static String removeDots(String string){
		
		StringBuilder sb = new StringBuilder(string);
		
		boolean occurrence=false;
		
		// Scanning from the end means the first dot seen is the last one in the string.
		for (int j=sb.length()-1 ;j >= 0;j--){
			 
			String pos = String.valueOf(sb.charAt(j));;
		        
			if (pos.equals(".")){
				
				if (occurrence){
					sb.deleteCharAt(j);
				}
				else if (!occurrence){
					occurrence=true;
				}else if (occurrence){
					occurrence=false;
				}
				
			}

			
		}
		
		return sb.toString();
	    
	}

}
