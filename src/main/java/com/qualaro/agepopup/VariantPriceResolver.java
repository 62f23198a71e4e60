package com.qualaro.agepopup;

import com.qualaro.model.FormField;
import com.qualaro.model.Option;
import com.qualaro.model.Product;
import com.qualaro.model.Rating;

import java.util.List;

public class VariantPriceResolver {

	/**
	 * With price tiers, sets the tier price on p and returns p. Otherwise it returns a new Product
	 * that carries only the price and max count of the first option whose display text appears in
	 * p.variantId. If nothing matches or anything throws, it returns p.
	 */
	public static Product resolveVariant(Product p, List<Product> allProducts) {
		try {
			if (p.getOptions() != null && p.getOptions().size() != 0) {
				float priceMatrix = findTierPrice(p);
				if (priceMatrix > 0) p.setOriginalPrice(priceMatrix);
			} else {
				Product v = new Product();
				for (Product pr : allProducts) {
					if (pr.getId().equals(p.getId())) {
						for (FormField ff : pr.formFields) {
							for (Option op : ff.getChoices()) {
								if (p.variantId.contains(op.getDisplayText())) {
									// An option code of "-" means the option price is subtracted.
									// Any other code adds it.
									if (op.getCode().equals("-")) {
										v.setOriginalPrice(p.getPrice() - op.getPrice());
									} else {
										v.setOriginalPrice(p.getPrice() + op.getPrice());
									}
									// The option description must be an integer. Otherwise the
									// exception makes the method return p.
									v.maxCount = Integer.parseInt(op.getDescription());
									return v;
								}
							}
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * Uses the last tier whose count the cart quantity reaches, so tiers are expected in ascending
	 * count order. It falls back to the plain price and returns -1 only on error.
	 */
	private static float findTierPrice(Product p) {
		float priceMatrix = -1;
		try {
			Boolean isAnyRuleApplied = false;
			for (Rating r : p.getOptions()) {
				if (p.getCartCount() >= r.getCount()) {
					isAnyRuleApplied = true;
					priceMatrix = r.getAverage();
				}
			}
			if (!isAnyRuleApplied) {
				priceMatrix = p.getPrice();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return priceMatrix;
	}
}
