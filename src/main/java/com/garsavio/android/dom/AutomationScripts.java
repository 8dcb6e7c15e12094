/*
 * Builds "javascript:" URL strings that load a JavaScript library into a web view and then call
 * functions from it. The library tags DOM nodes with negative RxID attributes, turns the page into
 * a JSON tree, looks elements up by those ids, and reports clicks, key-ups and DOM changes through
 * a window.garsavio bridge object. Methods that pass true to Create prepend the whole library,
 * while the others append only a call and rely on a script built with true having already run in
 * the same page. Results go back through window.garsavio.ReturnResult, or through RxPostDom for
 * the async tree.
 */
package com.garsavio.android.dom;

/**
 * All members are static, and each public method returns a complete script string that is ready to
 * load as a URL. Only getGenerateIdsScript, getGetFullScript and getGetFullAsyncScript(true) carry
 * the library text. The other scripts fail in the page if no such script ran there first.
 */
public class AutomationScripts
{
	//this script includes all javascript project + android + ios
	private final static String jsscript = "/* Meaning of function prefixes: \r\n" + 
			"rxa* ... Android specific javascript functions\r\n" + 
			"rxi* ... iOS specific javascript functions\r\n" + 
			"rxp* ... private javascript functions\r\n" + 
			"          these functions are not allowed to be called from android or iOS\r\n" + 
			"          they are used by the api functions only\r\n" + 
			"rxc* ... callable javascrpt functions\r\n" + 
			"           thse functions can be called from android and ios native code*/\r\n" + 
			"\r\n" + 
			"var g_attributes = new Array( 'abbr'," + 
			"'action', 'align', 'alt', 'autocomplete', 'autofocus'," + 
			"'axis', 'checked', 'class', 'colspan', 'contenteditable'," + 
			"'contextmenu', 'disabled', 'draggable', 'enctype', 'formaction'," + 
			"'headrs', 'height', 'hidden', 'href', 'id'," + 
			"'max', 'maxlength','method', 'min', 'name'," + 
			"'tagvalue', 'title', 'type', 'rel', 'rowspan'," + 
			"'scope', 'valign', 'value', 'width');\r\n" + 
			"var g_originalHandlers = new Array();\r\n" + 
			"var g_seen = []; /* array for stringify replacer function */\r\n" + 
			"/*------------------------------------------------------------------------------------------*/\r\n" + 
			"/*START Private functions*/\r\n" + 
			"/*------------------------------------------------------------------------------------------*/\r\n" + 
			"\r\n" + 
			"/* Utility functions */\r\n" + 
			"function deltaCompare(va, vb, epsilon)\r\n" + 
			"{\r\n" + 
			"    return Math.abs(va - vb) <= epsilon;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpRectWidth(r)\r\n" + 
			"{\r\n" + 
			"   return r.right - r.left;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpRectHeight(r)\r\n" + 
			"{\r\n" + 
			"  return r.bottom - r.top;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpRectIsEmpty(r)\r\n" + 
			"{\r\n" + 
			"   var eps = 0.001;\r\n" + 
			"   return deltaCompare(0, r.left, eps) && deltaCompare(0, r.top, eps) && deltaCompare(0, rxpRectHeight , eps) && deltaCompare(0, rxpRectWidth(r), eps);\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpIsSimpleType(obj)\r\n" + 
			"{\r\n" + 
			"    return rxpIsNumeric(obj) || rxpIsString(obj);\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpIsString(obj)\r\n" + 
			"{\r\n" + 
			"    return typeof(obj) == 'string';\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpIsNumeric(obj)\r\n" + 
			"{\r\n" + 
			"    return typeof(obj) == 'number';\r\n" + 
			"}\r\n" + 
			"\r\n" +
			"function rxpGetRxId(node)\r\n" + 
			"{\r\n" + 
			"   if(node.getAttribute)\r\n" + 
			"   {\r\n" + 
			"      return node.getAttribute('RxID');\r\n" + 
			"   }\r\n" + 
			"   return undefined;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"/*Eventing Stuff*/\r\n" + 
			"function rxpInjectGarsavioClickWatcher(element, func)\r\n" + 
			"{\r\n" + 
			"    if(!('hasGarsavioClickWatcher' in element))\r\n" + 
			"    {\r\n" + 
			"        element.originalOnClick = element.onclick;\r\n" + 
			"        element.onclick = func;\r\n" + 
			"        element.hasGarsavioClickWatcher = true;\r\n" + 
			"    }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpInjectGarsavioKeyUpWatcher(element, func)\r\n" + 
			"{\r\n" + 
			"    if(!('hasGarsavioKeyUpWatcher' in element))\r\n" + 
			"    {\r\n" + 
			"        element.originalOnKeyUp = element.onkeyup;\r\n" + 
			"        element.onkeyup = func;\r\n" + 
			"        element.hasGarsavioKeyUpWatcher = true;\r\n" + 
			"    }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpEventWasHandeled(e)\r\n" + 
			"{\r\n" + 
			"    return 'eventHandeledByGarsavio' in e;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpMarkEventHandeled(e)\r\n" + 
			"{\r\n" + 
			"    e['eventHandeledByGarsavio'] = true;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpPreventEventBubbling(e)\r\n" + 
			"{\r\n" + 
			"    if(!e) e = window.event;\r\n" + 
			"    e.cancelBubble;\r\n" + 
			"    if (e.stopPropagation) e.stopPropagation();\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpInjectEventHandlersRecursive(currentElement, injectFunc, func)\r\n" + 
			"{\r\n" + 
			"    injectFunc(currentElement, func);\r\n" + 
			"    if(currentElement.childNodes != null && currentElement.childNodes.length > 0)\r\n" + 
			"    {\r\n" + 
			"        for(var i = 0; i < currentElement.childNodes.length; i++)\r\n" + 
			"        {\r\n" + 
			"            var cn = currentElement.childNodes[i];            \r\n" + 
			"            rxpInjectEventHandlersRecursive(cn, injectFunc, func);\r\n" + 
			"        }\r\n" + 
			"    }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"/*UITree stuff*/\r\n" + 
			"function rxpGenerateRxId()\r\n" + 
			"{\r\n" + 
			"   var id = -1;\r\n" + 
			"   id = window.tid;\r\n" + 
			"   window.tid = window.tid -1;\r\n" + 
			"   window.ids.push(id);\r\n" + 
			"   return id;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpInsertIds()\r\n" + 
			"{\r\n" + 
			"   window.ids = new Array();" +
			"	window.tid = -101;" +
			"   rxpInsertRxIdsRecursive(document);" +
			"   if(window.garsavio && !window.rxDomListenerSet)\r\n" + 
			"   {\r\n" + 
			"       document.addEventListener('DOMSubtreeModified',function() { window.garsavio.OnDomSubtreeModified(); },false);\r\n" + 
			"       window.rxDomListenerSet = true;\r\n" + 
			"   }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpAddCustomCss()\r\n" + 
			"{\r\n" + 
			"    if(!window.rxStyleSet)\r\n" + 
			"    {\r\n" + 
			"        var style = document.createElement('style');\r\n" + 
			"        style.type = 'text/css';\r\n" + 
			"        style.innerHTML = '.rxHighlight { outline: 3px solid red; }';\r\n" + 
			"        document.getElementsByTagName('head')[0].appendChild(style);\r\n" + 
			"        window.rxStyleSet = true;\r\n" + 
			"    }\r\n" + 
			"	}\r\n" + 
			"\r\n" + 
			"function rxpInsertRxIdsRecursive(node)\r\n" + 
			"{\r\n" + 
			"   if(node.setAttribute)\r\n" + 
			"   {\r\n" + 
			"      node.setAttribute('RxID', rxpGenerateRxId());\r\n" + 
			"   }\r\n" + 
			"   for(var i = 0; i < node.childNodes.length; i++)\r\n" + 
			"   {\r\n" + 
			"      rxpInsertRxIdsRecursive(node.childNodes[i]);\r\n" + 
			"   }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpFindElementRecursive(node, rxId)\r\n" + 
			"{\r\n" + 
			"   if(rxId == -100)\r\n" + 
			"   {\r\n" + 
			"      return document;\r\n" + 
			"   }\r\n" + 
			"   if(node.getAttribute)\r\n" + 
			"   {\r\n" + 
			"      if(node.getAttribute('RxID') == rxId)\r\n" + 
			"      {\r\n" + 
			"         return node;\r\n" + 
			"      }\r\n" + 
			"   }\r\n" + 
			"   for(var i = 0; i < node.childNodes.length; i++)\r\n" + 
			"   {\r\n" + 
			"      var element = rxpFindElementRecursive(node.childNodes[i], rxId);\r\n" + 
			"      if(element != undefined)\r\n" + 
			"      {\r\n" + 
			"         return element;\r\n" + 
			"      }\r\n" + 
			"   }\r\n" + 
			"   return undefined;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpShallrxpSkipElement(element)\r\n" + 
			"{\r\n" + 
			"   var hasProperty = 'tagName' in element;\r\n" + 
			"   if(!hasProperty || (element.tagName == 'SCRIPT' || element.tagName == 'STYLE'))\r\n" + 
			"   {\r\n" + 
			"      return true;\r\n" + 
			"   }\r\n" + 
			"   return false;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpSkipElement(element)\r\n" + 
			"{\r\n" + 
			"   if(!rxpShallrxpSkipElement(element))\r\n" + 
			"   {\r\n" + 
			"       return element;\r\n" + 
			"	}\r\n" + 
			"	for(var i = 0; i < element.childNodes.length; i++)\r\n" + 
			"	{\r\n" + 
			"		var ce = element.childNodes[i];\r\n" + 
			"		if(!rxpShallrxpSkipElement(ce))\r\n" + 
			"		{\r\n" + 
			"			return ce;\r\n" + 
			"		}\r\n" + 
			"	}\r\n" + 
			"	/*We didn't find anything yet in this level -> check in the child elements if we have something usefull*/\r\n" + 
			"	for(var i = 0; i < element.childNodes.length; i++)\r\n" + 
			"	{\r\n" + 
			"		var ce = element.childNodes[i];\r\n" + 
			"		var found = rxpSkipElement(ce);\r\n" + 
			"		if(found != null)\r\n" + 
			"		{\r\n" + 
			"			return found;\r\n" + 
			"		}\r\n" + 
			"	}\r\n" + 
			"\r\n" + 
			"   return null;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpGetVisiblityFromStyle(ele)\r\n" + 
			"{\r\n" + 
			"	if(ele.style != null)\r\n" + 
			"	{\r\n" + 
			"		if(ele.style.display == 'none')\r\n" + 
			"			return false;\r\n" + 
			"		else if(ele.style.visibility == 'hidden')\r\n" + 
			"			return false;\r\n" + 
			"	}\r\n" + 
			"	return true;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpFirstParentVisiblityNonInherit(ele)\r\n" + 
			"{\r\n" + 
			"	var parent = ele.parentNode;\r\n" + 
			"	while(parent != null)\r\n" + 
			"	{\r\n" + 
			"		if(parent.style != null && parent.style.visibility != 'inherit')\r\n" + 
			"		{\r\n" + 
			"			return rxpGetVisiblityFromStyle(parent);\r\n" + 
			"		}\r\n" + 
			"		parent = parent.parentNode;\r\n" + 
			"	}\r\n" + 
			"	return true;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpCheckIfElementIsVisible(ele, r)\r\n" + 
			"{\r\n" + 
			"	var eps = 0.0001;\r\n" + 
			"	if(ele.style != null)\r\n" + 
			"	{\r\n" + 
			"		if(deltaCompare(0, rxpRectWidth(r), eps)\r\n" + 
			"		   && deltaCompare(0, rxpRectHeight(r), eps))\r\n" + 
			"			return false;\r\n" + 
			"		if(!rxpGetVisiblityFromStyle(ele))\r\n" + 
			"			return false;\r\n" + 
			"		if(ele.style.visibility == 'inherit')\r\n" + 
			"		{\r\n" + 
			"			return rxpFirstParentVisiblityNonInherit(ele);\r\n" + 
			"		}\r\n" + 
			"	}\r\n" + 
			"	return true;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpBuildJsonElement(element)\r\n" + 
			"{\r\n" + 
			"    var json = {};\r\n" + 
			"\r\n" + 
			"    try\r\n" + 
			"    {\r\n" + 
			"        json['Type'] = element.tagName;\r\n" + 
			"        var r = element.getBoundingClientRect();\r\n" + 
			"        if(r != null)\r\n" + 
			"        {\r\n" + 
			"            json['RectL'] = r.left;\r\n" + 
			"            json['RectR'] = r.right;\r\n" + 
			"            json['RectT'] = r.top;\r\n" + 
			"            json['RectB'] = r.bottom;\r\n" + 
			"        }\r\n" + 
			"\r\n" + 
			"        if(element.getAttribute)\r\n" + 
			"        {\r\n" + 
			"			json['RxId'] = element.getAttribute('RxID');\r\n" + 
			"			json['Visible'] = rxpCheckIfElementIsVisible(element, r);" +
			"			var r = element.getBoundingClientRect();\r\n" + 
			"			json['Attributes'] = {'TagName': element.tagName, 'PlatformClass' : 'UIWebViewDomElement'};\r\n" + 
			"			for(var i = 0; i < g_attributes.length; i++)\r\n" + 
			"			{\r\n" + 
			"				if(g_attributes[i] in element && element[g_attributes[i]] != null)\r\n" + 
			"				{\r\n" + 
			"					var attribute = element[g_attributes[i]];\r\n" + 
			"					if(rxpIsSimpleType(attribute)) /*complex types load to deadlock on IOS!!! */\r\n" + 
			"					{\r\n" + 
			"						if(rxpIsString(attribute))\r\n" + 
			"						{\r\n" + 
			"							json['Attributes'][g_attributes[i]] = attribute.toString();\r\n" + 
			"						}\r\n" + 
			"						else\r\n" + 
			"						{\r\n" + 
			"							json['Attributes'][g_attributes[i]] = attribute\r\n" + 
			"						}\r\n" + 
			"					}\r\n" + 
			"				}\r\n" + 
			"			}\r\n" + 
			"\r\n" + 
			"			if(element.childNodes != null && element.childNodes.length == 1)\r\n" + 
			"			{\r\n" + 
			"				if(element.childNodes[0] )\r\n" + 
			"				{\r\n" + 
			"					var innerHtml = element.innerHTML;\r\n" + 
			"					if(innerHtml.length > 0\r\n" + 
			"						&& innerHtml.indexOf('{') < 0\r\n" + 
			"						&& innerHtml.indexOf('}') < 0\r\n" + 
			"						&& innerHtml.indexOf('[') < 0\r\n" + 
			"						&& innerHtml.indexOf(']') < 0\r\n" + 
			"						&& innerHtml.indexOf('<') < 0\r\n" + 
			"						&& innerHtml.indexOf('>') < 0) {\r\n" + 
			"						json['Attributes']['InnerText'] = unescape(innerHtml);\r\n" + 
			"					}\r\n" + 
			"				}\r\n" + 
			"			}\r\n" + 
			"        }\r\n" + 
			"        return json;\r\n" + 
			"    }\r\n" + 
			"    catch(e)\r\n" + 
			"    {\r\n" + 
			"        console.log(e.description);\r\n" + 
			"        return null;\r\n" + 
			"    }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpGetFull(curElement)\r\n" + 
			"{\r\n" + 
			"    if(rxpShallrxpSkipElement(curElement))\r\n" + 
			"    {\r\n" + 
			"        curElement = rxpSkipElement(curElement);\r\n" + 
			"    }\r\n" + 
			"\r\n" + 
			"    if(curElement == null)\r\n" + 
			"    {\r\n" + 
			"        return null;\r\n" + 
			"    }\r\n" + 
			"    var json = [];\r\n" + 
			"    json = rxpBuildJsonElement(curElement);\r\n" + 
			"\r\n" + 
			"	json.Children = [];\r\n" + 
			"    for(var i = 0; curElement.childNodes != null && i < curElement.childNodes.length; i++)\r\n" + 
			"    {\r\n" + 
			"        var n = curElement.childNodes[i];\r\n" + 
			"        var subTree = rxpGetFull(n);\r\n" + 
			"        if(subTree != null)\r\n" + 
			"        {\r\n" + 
			"            json.Children.push(subTree);\r\n" + 
			"        }\r\n" + 
			"    }\r\n" + 
			"\r\n" + 
			"    return json;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"\r\n" + 
			"/* Highlight elements stuff */\r\n" + 
			"function rxpUnHighlightAll(curEle)\r\n" + 
			"{\r\n" + 
			"   rxpUnHighlightElement(curEle);\r\n" + 
			"   for(var i = 0; curEle.childNodes != null && i < curEle.childNodes.length; i++)\r\n" + 
			"   {\r\n" + 
			"            var cn = curEle.childNodes[i];\r\n" + 
			"            rxpUnHighlightAll(cn);\r\n" + 
			"	}\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpUnHighlightElement(ele)\r\n" + 
			"{\r\n" + 
			"   if('className' in ele)\r\n" + 
			"   {\r\n" + 
			"        ele.className = ele.className.replace(/rxHighlight(?!\\S)/, '');\r\n" + 
			"    }\r\n" + 
			"}\r\n" + 
			"/* ---------------------------------------------------------------------------------------------*/\r\n" + 
			"/* END Private Functions */\r\n" + 
			"/* ---------------------------------------------------------------------------------------------*/\r\n" + 
			"\r\n" + 
			"/* ---------------------------------------------------------------------------- */\r\n" + 
			"/* BEGIN iOS Calls */\r\n" + 
			"/* ---------------------------------------------------------------------------- */\r\n" + 
			"\r\n" + 
			"function rxpSendIosCallback(funcName, args)\r\n" + 
			"{\r\n" + 
			"/*this is iOS specific stuff*/\r\n" + 
			"    var iframe = document.createElement('IFRAME');\r\n" + 
			"    iframe.setAttribute('src', 'jsrxcall:' + funcName + '/' + args);\r\n" + 
			"    document.documentElement.appendChild(iframe);\r\n" + 
			"    iframe.parentNode.removeChild(iframe);\r\n" + 
			"    iframe = null;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpIosGarsavioClickEventHandler(e)\r\n" + 
			"{\r\n" + 
			"    if(!rxpEventWasHandeled(e))\r\n" + 
			"    {\r\n" + 
			"        rxpMarkEventHandeled(e);\r\n" + 
			"        rxpSendIosCallback('clickevt', rxpGetRxId(this));\r\n" + 
			"    }\r\n" + 
			"\r\n" + 
			"    if(this.originalOnClick)\r\n" + 
			"    {\r\n" + 
			"        this.originalOnClick(e);\r\n" + 
			"    }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpIosGarsavioKeyUpEventHandler(e)\r\n" + 
			"{\r\n" + 
			"    if(!rxpEventWasHandeled(e))\r\n" + 
			"    {\r\n" + 
			"        rxpMarkEventHandeled(e);\r\n" + 
			"        var v = this.value;\r\n" + 
			"        if(rxpIsString(v))\r\n" + 
			"        {\r\n" + 
			"            v = unescape(v);\r\n" + 
			"        }\r\n" + 
			"        if(v != null && v != 'undefined')\r\n" + 
			"        {\r\n" + 
			"        	rxpSendIosCallback('keyupevt', rxpGetRxId(this) + '/' + v );\r\n" + 
			"        }\r\n" + 
			"    }\r\n" + 
			"\r\n" + 
			"    if(this.originalOnKeyUp)\r\n" + 
			"    {\r\n" + 
			"        this.originalOnKeyUp(e);\r\n" + 
			"    }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxciInjectIosEventHandlers()\r\n" + 
			"{\r\n" + 
			"    rxpInjectEventHandlersRecursive(document, rxpInjectGarsavioClickWatcher, rxpIosGarsavioClickEventHandler);\r\n" + 
			"    rxpInjectEventHandlersRecursive(document, rxpInjectGarsavioKeyUpWatcher, rxpIosGarsavioKeyUpEventHandler);\r\n" + 
			"}\r\n" + 
			"/* ---------------------------------------------------------------------------------------------*/\r\n" + 
			"/* END iOS Functions */\r\n" + 
			"/* ---------------------------------------------------------------------------------------------*/\r\n" + 
			"\r\n" + 
			"/* ---------------------------------------------------------------------------- */\r\n" + 
			"/* BEGIN Android Calls */\r\n" + 
			"/* ---------------------------------------------------------------------------- */\r\n" + 
			"\r\n" + 
			"function rxpAndroidGarsavioClickEventHandler(e)\r\n" + 
			"{\r\n" + 
			"    if(!rxpEventWasHandeled(e))\r\n" + 
			"    {\r\n" + 
			"        rxpMarkEventHandeled(e);\r\n" + 
			"        if(window.garsavio)\r\n" + 
			"        {\r\n" + 
			"			window.garsavio.OnClickEvent(rxpGetRxId(this).toString());\r\n" + 
			"        }\r\n" + 
			"    }\r\n" + 
			"\r\n" + 
			"    if(this.originalOnClick)\r\n" + 
			"    {\r\n" + 
			"        return this.originalOnClick(e);\r\n" + 
			"    }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxpAndroidGarsavioKeyUpEventHandler(e)\r\n" + 
			"{\r\n" + 
			"    if(!rxpEventWasHandeled(e))\r\n" + 
			"    {\r\n" + 
			"        rxpMarkEventHandeled(e);\r\n" + 
			"        var v = this.value;\r\n" + 
			"        if(v != null && v != 'undefined')\r\n" + 
			"        {\r\n" + 
			"			if(window.garsavio)\r\n" + 
			"			{\r\n" + 
			"                window.garsavio.OnKeyEvent(rxpGetRxId(this).toString()+';'+v.toString());\r\n" + 
			"			}\r\n" + 
			"        }\r\n" + 
			"    }\r\n" + 
			"\r\n" + 
			"    if(this.originalOnKeyUp)\r\n" + 
			"    {\r\n" + 
			"        this.originalOnKeyUp(e);\r\n" + 
			"    }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcaInjectAndroidEventHandlers()\r\n" + 
			"{\r\n" + 
			"    rxpInjectEventHandlersRecursive(document, rxpInjectGarsavioClickWatcher, rxpAndroidGarsavioClickEventHandler);\r\n" + 
			"    rxpInjectEventHandlersRecursive(document, rxpInjectGarsavioKeyUpWatcher, rxpAndroidGarsavioKeyUpEventHandler);\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcaReturnToAndroidCallback(param)\r\n" + 
			"{\r\n" + 
			"   window.garsavio.ReturnResult(param);\r\n" + 
			"}\r\n" + 
			"/* ---------------------------------------------------------------------------- */\r\n" + 
			"/* END Android Calls */\r\n" + 
			"/* ---------------------------------------------------------------------------- */\r\n" + 
			"\r\n" +
			"/* --------------------------------------------------------------------------------------------- */\r\n" + 
			"/* BEGIN Api Calls */\r\n" + 
			"/* --------------------------------------------------------------------------------------------- */\r\n" +
			"\r\n" + 
			"function rxcInitAutomation()\r\n" + 
			"{" +
			"	rxpAddCustomCss();" +
			"	rxpInsertIds();" +
			"}\r\n" + 
			"\r\n" + 
			"function rxcGetFull()\r\n" + 
			"{\r\n" + 
			"	var temp = Array.prototype.toJSON;" + 
			"	delete Array.prototype.toJSON;" + 
			"	g_seen = [];" + 
			"	json = rxpGetFull(document);" + 
			"	var result = JSON.stringify(json);" + 
			"	Array.prototype.toJSON = temp;" +
			"	return result;" +
			"}\r\n" + 
			"\r\n" + 
			"function rxcGetElementRect(elementId)\r\n" + 
			"{\r\n" + 
			"	var ele = rxpFindElementRecursive(document, elementId);\r\n" + 
			"	if(ele != null)\r\n" + 
			"	{\r\n" + 
			"		var rect = ele.getBoundingClientRect();\r\n" + 
			"		ele.focus();\r\n" + 
			"		return rect.left + ';'" + 
			"		+ rect.top + ';'" + 
			"		+ rect.right + ';'" + 
			"		+ rect.bottom;" + 
			"	}" + 
			"	else" + 
			"	{" + 
			"		return '-1;-1;-1;-1';" + 
			"	}" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcSetElementAttribute(elementId, attribute, value)\r\n" + 
			"{\r\n" + 
			"	var ele = rxpFindElementRecursive(document, elementId);" + 
			"	if(ele != null)" + 
			"	{" + 
			"		ele.focus();" + 
			"		ele[attribute] = value;" +
			"		ele.focus();" +
			"	}" + 
			"	else" + 
			"	{" + 
			"		return 'Element with id ' + elementId + 'was not found.';" + 
			"	}" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcHighlightElement(elementId)\r\n" + 
			"{\r\n" + 
			"	var ele = rxpFindElementRecursive(document, elementId);\r\n" + 
			"	if(ele != null && 'className' in ele)\r\n" + 
			"	{\r\n" + 
			"		ele.className += ' rxHighlight';\r\n" + 
			"	}\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcUnHighlightElement(elementId)\r\n" + 
			"{\r\n" + 
			"	var ele = rxpFindElementRecursive(document, elementId);\r\n" + 
			"   rxpUnHighlightElement(ele);\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcUnHighlightAll()\r\n" + 
			"{\r\n" + 
			"	rxpUnHighlightAll(document);\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcGetHtml()\r\n" + 
			"{\r\n" + 
			"	return document.documentElement.outerHTML;\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcGetInnerHtml(elementId)\r\n" + 
			"{\r\n" + 
			"	var ele = rxpFindElementRecursive(document, elementId);\r\n" + 
			"	return (ele != null && 'innerHTML' in ele) ? ele.innerHTML : '';\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcGetElementInfo(elementId)\r\n" + 
			"{\r\n" + 
			"	var ele = rxpFindElementRecursive(document, elementId);\r\n" + 
			"	return (ele != null) ? JSON.stringify(rxpBuildJsonElement(ele)) : '';\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcCall(func)\r\n" + 
			"{\r\n" + 
			"	try { return func(); } catch(e) { return 'Error: ' + e; }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcGetStyle(elementId, name)\r\n" + 
			"{\r\n" + 
			"	var ele = rxpFindElementRecursive(document, elementId);\r\n" + 
			"	return (ele != null) ? window.getComputedStyle(ele)[name] : '';\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcSetStyle(elementId, name, value)\r\n" + 
			"{\r\n" + 
			"	var ele = rxpFindElementRecursive(document, elementId);\r\n" + 
			"	if(ele == null) { return ''; }\r\n" + 
			"	ele.style[name] = value;\r\n" + 
			"	return ele.style[name];\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcScrollElementIntoView(elementId)\r\n" + 
			"{\r\n" + 
			"	var ele = rxpFindElementRecursive(document, elementId);\r\n" + 
			"	if(ele != null) { ele.scrollIntoView(); }\r\n" + 
			"}\r\n" + 
			"\r\n" + 
			"function rxcClick(elementId)\r\n" + 
			"{\r\n" + 
			"	var ele = rxpFindElementRecursive(document, elementId);\r\n" + 
			"	if(ele != null) { ele.click(); }\r\n" + 
			"}\r\n" + 
			"/* ---------------------------------------------------------------------------- */\r\n" + 
			"/* END Api Calls */\r\n" + 
			"/* ---------------------------------------------------------------------------- */";
	
	/**
	 * Loading a URL with this scheme makes the web view run the rest of the string as script
	 * rather than navigate, so Create puts it in front of every script built here.
	 */
	private final static String script_tag = "javascript:";
	
	/**
	 * Besides the reset described below, rxcInitAutomation adds the rxHighlight style rule and
	 * registers a DOMSubtreeModified listener that forwards to garsavio.OnDomSubtreeModified. It
	 * does each of these only once per page, guarded by window.rxStyleSet and
	 * window.rxDomListenerSet. Ids go out depth-first in pre-order to nodes that have
	 * setAttribute, so the html element gets -101, head gets -102 and its first element child gets
	 * -103. Text nodes are visited but get no id. The value -100 is never assigned, because
	 * lookups use it to mean the document itself.
	 */
	public static String getGenerateIdsScript()
	{
		// rxcInitAutomation resets the counter to -101 and renumbers every node on each run. Ids
		// handed out before a rerun point to a different element only when the page changed in
		// between. The leading space is harmless, since the library text ends with a closed block
		// comment.
		return Create(true).append(" rxcInitAutomation();").toString();
	}
	
	/**
	 * The order matters. The event handlers are wrapped first, then nodes are numbered, then the
	 * tree is serialized and passed to ReturnResult. The hasGarsavio*Watcher flags stop a second
	 * run from saving the watcher as the "original" handler, which would make it call itself. A
	 * marker property on the event lets only the innermost wrapped element on the bubbling path
	 * report it. Clicks send the RxID, and key-ups send "id;value". Each wrapped node still calls
	 * its saved handler.
	 */
	public static String getGetFullScript()
	{
		return Create(true).append("rxcaInjectAndroidEventHandlers(); rxcInitAutomation(); rxcaReturnToAndroidCallback(rxcGetFull());").toString();
	}
	
	/**
	 * Same steps as getGetFullScript, but the JSON goes to garsavio.RxPostDom instead of
	 * ReturnResult. Passing false skips the library text, so the page must already hold it. In the
	 * JSON, nodes without a tagName, such as text nodes and the document, are dropped, and so are
	 * SCRIPT and STYLE. A dropped node is replaced by its first usable child, or else the first
	 * usable node found deeper down, so the root becomes the html element. Each entry has Type,
	 * RectL/R/T/B, RxId, Visible, Attributes and Children. rxcGetFull takes Array.prototype.toJSON
	 * off during stringify so that a page-defined version cannot change how the Children arrays
	 * are written.
	 */
	public static String getGetFullAsyncScript(boolean attachFullScript)
	{
		return Create(attachFullScript).append("rxcaInjectAndroidEventHandlers(); rxcInitAutomation(); window.garsavio.RxPostDom(rxcGetFull());").toString();
	}
	
	/**
	 * The id is an int, so it is inserted without quotes. rxpFindElementRecursive compares the
	 * string attribute to the number with ==, so "-105" matches -105. The reply is the bounding
	 * rect as "left;top;right;bottom", or "-1;-1;-1;-1" when nothing matches. The element is also
	 * given focus.
	 */
	public static String getElementRectScript(int id)
	{
		return Create(false).append("rxcaReturnToAndroidCallback(rxcGetElementRect(" + id + "));").toString();
	}
	
	/**
	 * Both strings are escaped, so a quote or line break cannot end the literal early. For
	 * example, value it's is written as 'it\'s'. The page assigns ele[attribute] as a property
	 * rather than calling setAttribute, so "value" changes the live field content. The element is
	 * focused before and after the write. Its not-found message is not sent back to the native
	 * side.
	 */
	public static String getSetValueScript(int id, String attribute, String value)
	{
		return Create(false).append("rxcSetElementAttribute(" + id + ",'" + escapeJsString(attribute) + "','" + escapeJsString(value) + "');").toString();
	}
	
	/**
	 * The appended rxHighlight class draws a 3px red outline only if rxcInitAutomation has already
	 * added the style rule. Each call appends the class again.
	 */
	public static String getHighlightElementScript(int id)
	{
		// Like the rect and set-value calls, rxcHighlightElement checks the lookup result before
		// reading className.
		return Create(false).append("rxcHighlightElement(" + id + ");").toString();
	}
	
	/**
	 * Walks every node from the document down. The regex has no g flag, so each pass removes one
	 * rxHighlight occurrence per element. An element highlighted twice still holds one copy
	 * afterwards.
	 */
	public static String getUnHighlightAllScript()
	{
		return Create(false).append("rxcUnHighlightAll();").toString();
	}
	
	/**
	 * Checks for rxcaReturnToAndroidCallback, one of the library's own functions, and replies with
	 * the string 'true' or 'false' through ReturnResult. This tells the native side whether
	 * scripts built with Create(false) will find the library in the current page.
	 */
	public static String getTestScriptExistSript()
	{
		return Create(false).append("if(typeof rxcaReturnToAndroidCallback == 'function') { window.garsavio.ReturnResult('true'); } else { window.garsavio.ReturnResult('false'); }").toString();
	}
	
	// escapes a value for use inside a single-quoted javascript string literal
	static String escapeJsString(String s)
	{
		// With null, the caller's concatenation writes the text null between the quotes, so the
		// page receives the string 'null'.
		if (s == null) {
			return null;
		}
		// Backslashes must be doubled first. For example, a'b becomes a\'b. If backslashes were
		// handled after quotes, that would turn into a\\'b, whose quote closes the literal early.
		// Carriage returns and line feeds become \r and \n because a JavaScript string literal
		// cannot contain a raw line break.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}
	
	/**
	 * Returns a builder that holds the scheme prefix and, on request, the library, so each caller
	 * can append its function call to it.
	 */
	private static StringBuilder Create(boolean insertAutomationScript)
	{
		StringBuilder b = new StringBuilder();
		b.append(script_tag);
		if (insertAutomationScript) {
			// Re-running the library redefines its functions and resets g_originalHandlers and
			// g_seen. The window flags and counters live on window, so they survive a re-run. The
			// text also includes iOS handlers that signal by loading a jsrxcall: URL in a
			// temporary iframe, but none of the calls built here invoke them.
			b.append(jsscript);
		}
		return b;		
	}
}
