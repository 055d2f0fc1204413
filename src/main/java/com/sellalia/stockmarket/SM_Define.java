/*
 * Groups numeric market type codes into byte arrays and static predicates that test a main type
 * alone or a main type with a sub type. Each predicate returns false whenever the main type is
 * outside the ones it checks.
 */
package com.sellalia.stockmarket;

public class SM_Define {
	public static final byte[] BASE_TYPES = new byte[] {1, 2, 20, 21, 43, 45};

	/**
	 * EXTENDED_TYPES is BASE_TYPES with the two SPECIAL_TYPES codes, 18 and 19, inserted after 21.
	 */
	public static final byte[] EXTENDED_TYPES = new byte[] {1, 2, 20, 21, 18, 19, 43, 45};

	public static final byte[] SPECIAL_TYPES = new byte[] {18, 19};

	public static final byte[] TRIPLE_TYPES = new byte[] {3, 4 ,5};

	/**
	 * True for exactly the BASE_TYPES codes other than 20 and 21.
	 */
	public static boolean isTradable(int mainType) {
		switch (mainType) {
		case 1:
			return true;
		case 2:
			return true;
		case 43:
			return true;
		case 45:
			return true;
		}
		return false;
	}

	/**
	 * With main type 43, sub types 4 and 14 give false and every other sub type gives true;
	 * isSpecialAllowed applies the same rule to main type 45.
	 */
	public static boolean isSzTypeAllowed(int mainType, int subType){
		boolean allowed = false;
		if(mainType == 43){
			switch(subType){
			case 4:
			case 14:
				allowed = false;
				break;
			default:
				allowed = true;
			}
		}
		return allowed;
	}

	public static boolean isIndexType(int mainType) {
		return mainType == 2 || mainType == 19;
	}

	public static boolean isSpecialAllowed(int mainType, int subType){
		boolean allowed = false;
		if(mainType == 45){
			switch(subType){
			case 4:
			case 14:
				allowed = false;
				break;
			default:
				allowed = true;
			}
		}
		return allowed;
	}

	/**
	 * True only for sub type 4 under main type 43 or 45, a pair that both allowed checks above
	 * reject.
	 */
	public static boolean isDelisted(int mainType, int subType){
		if((mainType == 43 || mainType == 45) && subType == 4){
			return true;
		}
		return false;
	}

	public static boolean isIndexOrFund(int mainType, int subType){
		if(mainType == 1 || mainType == 2){
			if(subType == 2 || subType == 3 || subType == 8 ||subType == 20 ||subType == 22)
				return true;
		}
		return false;
	}

	/**
	 * B shares: sub type 2 under main type 1 or 2, where sub type 1 is an index.
	 */
	public static boolean isBStock(int mainType, int subType){
		return (mainType == 1 || mainType == 2) && subType == 2;
	}
}
