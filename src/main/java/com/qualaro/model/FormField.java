package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A product option (size, colour, text to engrave ...) with its choices. type holds a FieldType,
 * or the option's type name where the KartRocket parser sets one. The KartRocket parser's names
 * that mean the same job as the other parsers' are joined to them.
 */
public class FormField {

    public enum FieldType { TEXT_INPUT, GENERAL_PICKER, DATE_TIME_PICKER, CHECK_BOX, IMAGE, DATE }

    private String label;
    private String name;
    private String hint;
    private String defaultValue;
    /**
     * Holds either a FieldType or a String, so check the kind with instanceof before comparing.
     */
    private Object type;
    private boolean enabled;
    private boolean validated;
    private boolean required;
    private boolean answered;
    /**
     * choices and options are separate lists: setChoices and setOptions replace choices, and
     * addOption only grows options.
     */
    private List<Option> choices = new ArrayList<>();
    // The preset choices
    private List<Option> options = new ArrayList<>();
    private Option selectedOption;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public void setName(String name) { this.name = name; }
    public void setHint(String hint) { this.hint = hint; }
    public String getDefaultValue() { return defaultValue; }
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
    public Object getType() { return type; }
    public void setType(FieldType type) { this.type = type; }
    public void setType(String type) { this.type = type; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setValidated(boolean validated) { this.validated = validated; }
    public void setRequired(boolean required) { this.required = required; }
    public void setAnswered(boolean answered) { this.answered = answered; }
    public List<Option> getChoices() { return choices; }
    public void setChoices(List<Option> choices) { this.choices = choices; }
    public void addChoice(Option choice) { choices.add(choice); }
    public void addOption(Option option) { options.add(option); }
    public void setSelectedOption(Option option) { this.selectedOption = option; }

    // The KartRocket parser's names
    public void setFieldType(FieldType type) { this.type = type; }
    /**
     * Replaces choices, not the options list.
     */
    public void setOptions(List<Option> choices) { this.choices = choices; }
    /**
     * The option id lands in hint and the product option id in name.
     */
    public void setOptionId(String optionId) { this.hint = optionId; }
    public void setProductOptionId(String productOptionId) { this.name = productOptionId; }
    /**
     * Mandatory is stored in enabled; required is written only by setRequired.
     */
    public void setMandatory(boolean mandatory) { this.enabled = mandatory; }
    /**
     * For KartRocket fields, answered holds whether the option has priced values.
     */
    public void setHasPricedOptions(boolean priced) { this.answered = priced; }
}
