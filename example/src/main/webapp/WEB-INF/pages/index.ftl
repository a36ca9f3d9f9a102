<html>
<head>
<title>Guests</title>
<script type="text/javascript" src="${base}/struts/Validators.js"></script>
</head>
<body>
<p id="last">Last saved in this session: ${lastName!"nobody"}</p>
<ul id="errors">
<#list fieldErrors?keys as field><#list fieldErrors[field] as error><li>${error}</li></#list></#list>
</ul>
<@form action="save.action" method="post">
	Name <input type="text" name="name" value="${name!}"/>
	Age <input type="text" name="age" value="${age!}"/>
	<input type="submit" id="submit" value="Save"/>
</@form>
<table id="guests">
<#list guests as guest><tr><td>${guest.name}</td><td>${guest.age}</td></tr></#list>
</table>
</body>
</html>
