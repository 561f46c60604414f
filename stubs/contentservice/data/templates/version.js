var version = '1';
// Read by the app's TemplateHelpers: the version is what sits between "= '" and the last quote
// on the first line above.
