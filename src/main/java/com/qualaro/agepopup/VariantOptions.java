/*
 * Picks the quantity-tier variant for a product being added to a cart, and lists a product's price
 * tiers. findVariantOption settles the quantity: the product's own cart count or, with
 * combineQuantities, the sum over cart lines of the same productType. matchOption then gives each
 * " / " part of the variant title an "N+" suffix for that quantity. findOptionByNames looks for a
 * specification with that exact name or, failing that, one containing every base part.
 * buildPriceTiers reads the trailing "N+" of specification names into Rating entries.
 */
package com.qualaro.agepopup;

import android.text.TextUtils;
import android.util.Log;

import com.qualaro.model.Product;
import com.qualaro.model.Rating;
import com.qualaro.model.Specification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VariantOptions {
	/**
	 * When true, quantities of all cart lines sharing productToAdd's productType are added together
	 * to choose a tier.
	 */
	public static boolean combineQuantities;

	public static Specification findVariantOption(List<Product> allProducts, List<Product> cartProducts, Product productToAdd) {
		Integer currentQty = 1;
		try {
			currentQty = productToAdd.getCartCount();
			// When combining, productToAdd's own count is included only if it is already one of
			// the cart lines.
			if (combineQuantities) {
				currentQty = 0;
				for (Product p : cartProducts) {
					if (p.productType.equals(productToAdd.productType)) {
						currentQty += p.getCartCount();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return matchOption(allProducts, productToAdd, currentQty);
	}

	private static Specification matchOption(List<Product> allProducts, Product productToAdd, Integer currentQty) {
		try {
			for (Product p : allProducts) {
				if (productToAdd.id.equals(p.id)) {
					// A quantity of 1 or less returns no tier specification.
					if (currentQty > 1) {
						String finalName = "";
						String[] options = productToAdd.variantTitle.split(" / ");
						List<String> perms = new ArrayList<>();
						for (String variant : options) {
							String optName;
							if (variant.contains("+") && variant.contains(" ")) {
								String[] oArr = variant.split(" ");
								List<String> list = new ArrayList<>(Arrays.asList(oArr));
								// The last word is the existing tier suffix, so it is dropped
								// before the new one is added.
								list.remove(list.size() - 1);
								optName = TextUtils.join(" ", list);
								perms.add(optName);
								// For example, variant title "Red / Large 5+" at quantity 3 gives "Red 3+ /
								// Large 3+" and the parts ["Red", "Large"].
								optName += " " + currentQty + "+";
							} else {
								perms.add(variant);
								optName = variant + " " + currentQty + "+";
							}
							finalName += optName + " / ";
						}
						// Cuts the trailing "/ ", and trim removes the space left behind, so "Red
						// 3+ / Large 3+ / " becomes "Red 3+ / Large 3+".
						finalName = finalName.substring(0, finalName.length() - 2).trim();
						Log.d("final option name", finalName);
						return findOptionByNames(p, finalName, perms);
					} else {
						return null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Empty parts give null. An exact name match returns at once; otherwise the last specification
	 * containing every part wins. The test is by substring, so "Red" also matches "Dark Red".
	 */
	private static Specification findOptionByNames(Product p, String finalName, List<String> perms) {
		Specification allVarOption = null;
		try {
			if (perms.size() == 0) return null;
			for (Specification sp : p.getSpecifications()) {
				if (sp.name.equals(finalName)) {
					return sp;
				} else {
					boolean isAllHere = true;
					for (String v : perms) {
						if (!sp.name.contains(v)) {
							isAllHere = false;
						}
					}
					if (isAllHere) {
						allVarOption = sp;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allVarOption;
	}

	public static List<Rating> buildPriceTiers(Product p) {
		List<Rating> priceTiers = new ArrayList<>();
		try {
			if (p.specifications.size() == 0) return priceTiers;
			for (Specification s : p.specifications) {
				try {
					if (s.name.contains("+") && s.name.contains(" ")) {
						String[] ruleArr = s.name.split(" / ");
						String rule = "";
						if (ruleArr.length > 0) {
							rule = ruleArr[ruleArr.length - 1];
						} else {
							rule = ruleArr[0];
						}
						// For example, "Red / Large 5+" gives the rule "Large 5+" and tier 5 at
						// that specification's maxValue. A non-numeric count is caught, and that
						// specification is skipped.
						String derivedCountStr = rule.split(" ")[rule.split(" ").length - 1].replace("+", "");
						// Only the first specification found for each count is kept.
						boolean isThisTierThere = containsTier(priceTiers, Integer.parseInt(derivedCountStr));
						if (!isThisTierThere) {
							Rating newR = new Rating(Integer.parseInt(derivedCountStr), s.maxValue);
							priceTiers.add(newR);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (priceTiers.size() > 0) {
				// The base tier at quantity 1 uses originalPrice and is added only when some tier
				// was found. The other tiers keep specification order and are not sorted.
				priceTiers.add(0, new Rating(1, p.originalPrice));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return priceTiers;
	}

	private static boolean containsTier(List<Rating> priceTiers, Integer countVal) {
		for (Rating r : priceTiers) {
			if (countVal.equals(r.getCount())) return true;
		}
		return false;
	}
}
