// { "framework": "Vanilla" }
// Page of the stand-in's Weex light app "tasks" (stubs/server/LightAppCalls.java packs this folder):
// its title and the signed-in user's name from the app's link module.
var body = document.createElement('div', {classStyle: {padding: 40}});
var title = document.createElement('text', {attr: {value: 'Tasks'}, classStyle: {fontSize: 48}});
var user = document.createElement('text', {attr: {value: ''}, classStyle: {fontSize: 32}});
body.appendChild(title);
body.appendChild(user);
document.documentElement.appendChild(body);
weex.requireModule('LinkModule').getLoginInfo([], function (info) {
  user.setAttr('value', info.userName);
}, function () {});
