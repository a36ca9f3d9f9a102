/*
 * Browser side of the field validators that FormWriter writes into a form's onsubmit as
 * "new <validator class simple name>({'key':'value',...})", every value a quoted string. Each
 * constructor keeps message, turns numbers into numbers and "true"/"false" into booleans, and
 * leaves a setting FormWriter left out unset. validate(element) checks element.value as the XWork
 * validator of the same name does on the server; on failure it alerts the message, focuses the
 * element and returns false.
 */
function FieldValidatorSupport() {
}

FieldValidatorSupport.prototype.init = function(params) {
	for (var key in params) {
		var value = params[key];
		if (key != 'message') {
			if (value == 'true' || value == 'false')
				value = value == 'true';
			else if (value != '' && !isNaN(Number(value)))
				value = Number(value);
		}
		this[key] = value;
	}
};

FieldValidatorSupport.prototype.trimmed = function(element) {
	return String(element.value).replace(/^\s+|\s+$/g, '');
};

FieldValidatorSupport.prototype.value = function(element) {
	// Trimmed only where the validator's trim setting says so.
	return this.trim ? this.trimmed(element) : String(element.value);
};

FieldValidatorSupport.prototype.number = function(element) {
	// An empty or unconvertible value gives null: it is left to the required and conversion
	// validators.
	var value = this.trimmed(element);
	return value.length == 0 || isNaN(Number(value)) ? null : Number(value);
};

FieldValidatorSupport.prototype.fail = function(element) {
	alert(this.message);
	if (element.focus)
		element.focus();
	return false;
};

function RequiredFieldValidator(params) {
	this.init(params);
}
RequiredFieldValidator.prototype = new FieldValidatorSupport();
RequiredFieldValidator.prototype.validate = function(element) {
	// A field left empty reaches the action as no value.
	return element.value != '' || this.fail(element);
};

function RequiredStringValidator(params) {
	this.init(params);
}
RequiredStringValidator.prototype = new FieldValidatorSupport();
RequiredStringValidator.prototype.validate = function(element) {
	var value = this.value(element);
	return value.length > 0 || this.fail(element);
};

function StringLengthFieldValidator(params) {
	this.init(params);
}
StringLengthFieldValidator.prototype = new FieldValidatorSupport();
StringLengthFieldValidator.prototype.validate = function(element) {
	// An empty value passes; -1 means no bound.
	var value = this.value(element);
	if (value.length == 0)
		return true;
	if ((this.minLength > -1 && value.length < this.minLength) || (this.maxLength > -1 && value.length > this.maxLength))
		return this.fail(element);
	return true;
};

function RegexFieldValidator(params) {
	this.init(params);
	// The expression must match the whole value.
	this.regExp = new RegExp('^' + this.expression + '$', this.caseSensitive === false ? 'i' : '');
}
RegexFieldValidator.prototype = new FieldValidatorSupport();
RegexFieldValidator.prototype.validate = function(element) {
	if (this.trimmed(element).length == 0)
		return true;
	return this.regExp.test(this.value(element)) || this.fail(element);
};

function IntRangeFieldValidator(params) {
	this.init(params);
}
IntRangeFieldValidator.prototype = new FieldValidatorSupport();
IntRangeFieldValidator.prototype.validate = function(element) {
	var value = this.number(element);
	if (value === null)
		return true;
	if ((this.min !== undefined && value < this.min) || (this.max !== undefined && value > this.max))
		return this.fail(element);
	return true;
};

function DoubleRangeFieldValidator(params) {
	this.init(params);
}
DoubleRangeFieldValidator.prototype = new FieldValidatorSupport();
DoubleRangeFieldValidator.prototype.validate = function(element) {
	var value = this.number(element);
	if (value === null)
		return true;
	if ((this.maxInclusive !== undefined && value > this.maxInclusive)
			|| (this.minInclusive !== undefined && value < this.minInclusive)
			|| (this.maxExclusive !== undefined && value >= this.maxExclusive)
			|| (this.minExclusive !== undefined && value <= this.minExclusive))
		return this.fail(element);
	return true;
};

function ConversionErrorFieldValidator(params) {
	this.init(params);
}
ConversionErrorFieldValidator.prototype = new FieldValidatorSupport();
ConversionErrorFieldValidator.prototype.validate = function(element) {
	// fieldType is the simple name of the action field's type.
	var value = this.trimmed(element);
	if (value.length == 0)
		return true;
	if (/^(byte|short|int|long|Byte|Short|Integer|Long|BigInteger)$/.test(this.fieldType))
		return /^[-+]?\d+$/.test(value) || this.fail(element);
	if (/^(float|double|Float|Double|BigDecimal)$/.test(this.fieldType))
		return !isNaN(Number(value)) || this.fail(element);
	if (this.fieldType == 'char' || this.fieldType == 'Character')
		return String(element.value).length == 1 || this.fail(element);
	return true;
};
